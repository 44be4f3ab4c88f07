/*
 * A Robolectric test that switches the language through the JavaScript bridge of a BrowserActivity
 * page and checks the whole chain: the stored language, TabMainActivity restarting as a fresh
 * task, and the locale of screens created afterwards.
 */
package app.common.core.util.locale;

import android.app.Activity;
import android.content.Intent;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.activity.SimpleDataIndicateActivity;

import org.junit.Test;

import java.util.Locale;

import app.config.core.util.language.LanguageUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LocaleWrapperTest extends AppTestBase {
    private static Locale locale(Activity activity) {
        // The first locale of the activity's configuration, the one its resources were built with.
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void switchLangStoresTheLanguageAndRestartsTheMainScreenInIt() {
        BrowserActivity page = (BrowserActivity) host.start(new Intent(app(), BrowserActivity.class).putExtra("url", server.url()));
        ((BrowserActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("app")).switchLang("en");
        Intent next = shadowOf(app()).peekNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK | CLEAR_TASK, so the old back stack, browser
        // included, is wiped.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("en", LanguageUtil.getLanguage(app()));
        // The cast expects host.run to return the restarted main screen now in front.
        TabMainActivity main = (TabMainActivity) host.run(500);
        assertEquals("en", locale(main).toLanguageTag());
        // A screen started later must also come up in the new locale, not only the restarted one.
        assertEquals("en", locale(host.start(new Intent(app(), SimpleDataIndicateActivity.class))).toLanguageTag());
    }
}
