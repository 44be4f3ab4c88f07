/*
 * Persists the chosen language tag and builds per-screen contexts from it. wrap copies the current
 * configuration, sets its locale, and returns a new configuration context, leaving the caller's
 * context untouched.
 */
package app.common.core.util.locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;

/**
 * The language the user chose: stored by setLocale, applied to each screen's context by wrap.
 */
public class LocaleWrapper {
    /** Settings key of the chosen language tag (e.g. "en", "zh-CN"); empty means the system's. */
    public static final String KEY_LANGUAGE = "sp_app_language";

    public static void setLocale(Context context, String language) {
        SpUtil.put(context, KEY_LANGUAGE, language);
    }

    /** A context whose resources use the stored language; the context itself when none was chosen. */
    public static Context wrap(Context context) {
        String language = SpUtil.getString(context, KEY_LANGUAGE, "");
        if (StringUtils.isEmpty(language)) {
            return context;
        }
        Locale locale = toLocale(language);
        // The configuration is copied, so the shared configuration object of the resources is not
        // modified.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    private static Locale toLocale(String language) {
        // Underscore forms such as "zh_CN" become "zh-CN", because forLanguageTag expects BCP 47
        // hyphens.
        return Locale.forLanguageTag(language.replace('_', '-'));
    }
}
