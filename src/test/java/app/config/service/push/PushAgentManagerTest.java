/*
 * Robolectric tests that feed JSON push payloads to PushAgent.deliver and check how the screen in
 * front reacts. A type 1 notice updates an open notice screen or opens one from the main screen,
 * and a jumpUrl loads into an open browser. Other types, and type 1 with empty details, change
 * nothing. notice() starts the notice screen with title and details extras, and title() reads its
 * title view.
 */
package app.config.service.push;

import android.content.Intent;
import android.widget.TextView;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.activity.SimpleDataIndicateActivity;
import com.umeng.message.PushAgent;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushAgentManagerTest extends AppTestBase {
    private SimpleDataIndicateActivity notice(String title, String details) {
        return (SimpleDataIndicateActivity) host.start(new Intent(app(), SimpleDataIndicateActivity.class)
                .putExtra("title", title).putExtra("details", details));
    }

    private static String title(SimpleDataIndicateActivity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void pushMessagesReachTheScreenInFront() {
        TabMainActivity main = startMain();
        SimpleDataIndicateActivity notice = notice("Notice", "plain text");
        // Before any push, plain details are shown exactly as given.
        assertEquals("plain text", notice.contentTv.getText().toString());
        PushAgent.getInstance(app()).deliver("{\"noticeTypeId\":\"1\",\"title\":\"Maintenance\",\"details\":\"<p>Back at <span>10:00</span></p>\"}");
        // Gives the delivered push time to be handled before the assertions.
        host.run(100);
        assertEquals("Maintenance", title(notice));
        // The p and span tags are rendered as HTML, leaving only their text; trim drops the
        // whitespace the paragraph adds.
        assertEquals("Back at 10:00", notice.contentTv.getText().toString().trim());
        notice.onBackPressed();
        // Back from the notice must return to the same main screen instance, not a new one.
        assertSame(main, host.run(100));

        String page = server.url() + "page/symbols";
        BrowserActivity browser = (BrowserActivity) host.start(new Intent(app(), BrowserActivity.class).putExtra("url", page));
        // The jumpUrl is the open page plus a query, and the browser is expected to load it in
        // place.
        PushAgent.getInstance(app()).deliver("{\"jumpUrl\":\"" + page + "?symbol=EURUSD\"}");
        host.run(100);
        assertEquals(page + "?symbol=EURUSD", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void noticePushedOnTheMainScreenOpensTheNoticeScreen() {
        startMain();
        PushAgent.getInstance(app()).deliver("{\"noticeTypeId\":\"1\",\"title\":\"Outage\",\"details\":\"<p>Quotes <span>paused</span></p>\"}");
        // With the main screen in front, the notice push starts SimpleDataIndicateActivity, which
        // host.run returns.
        SimpleDataIndicateActivity notice = (SimpleDataIndicateActivity) host.run(100);
        assertEquals("Outage", title(notice));
        assertEquals("Quotes paused", notice.contentTv.getText().toString().trim());
    }

    @Test
    public void noticeShowsHtmlOnlyForParagraphsAndSpansAndIgnoresOtherTypes() {
        startMain();
        SimpleDataIndicateActivity notice = notice("Notice", "<b>bold</b>");
        // Details without p or span tags are shown as raw text, tags included.
        assertEquals("<b>bold</b>", notice.contentTv.getText().toString());
        assertEquals("Notice", title(notice));
        // A type 2 push and a type 1 push with empty details must both leave the open notice
        // untouched.
        PushAgent.getInstance(app()).deliver("{\"noticeTypeId\":\"2\",\"title\":\"Other\",\"details\":\"changed\"}");
        PushAgent.getInstance(app()).deliver("{\"noticeTypeId\":\"1\",\"title\":\"Empty\",\"details\":\"\"}");
        host.run(100);
        assertEquals("<b>bold</b>", notice.contentTv.getText().toString());
        // shouldGoHome stays false, so Back from this notice must start no new activity.
        assertFalse(notice.shouldGoHome);
        notice.onBackPressed();
        assertNull(shadowOf(notice).peekNextStartedActivity());
    }
}
