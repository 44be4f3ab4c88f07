/*
 * Returns the tag stored under LocaleWrapper.KEY_LANGUAGE when it is non-empty. Otherwise it
 * returns the default locale's BCP 47 tag, so the result is never null or empty.
 */
package app.config.core.util.language;

import android.content.Context;

import java.util.Locale;

import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.common.core.util.locale.LocaleWrapper;

/**
 * The app's language: the one stored by LocaleWrapper.setLocale, else the system's, as a language tag.
 */
public class LanguageUtil {

    public static String getLanguage(Context context) {
        String language = SpUtil.getString(context, LocaleWrapper.KEY_LANGUAGE, "");
        return StringUtils.isNotEmpty(language) ? language : Locale.getDefault().toLanguageTag();
    }
}
