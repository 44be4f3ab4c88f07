/*
 * Robolectric tests of TabMainActivity as a screen: tab switching by tap and by extras of a new
 * intent, the message to the user tab, exit on a double back press, the update dialog with its APK
 * download and install, the ad popup capped per day, and the unread badge. Every test starts with
 * no sticky events and exitPending false, because both are static and would carry over an earlier
 * test's events or back press. Helpers set the installed versionName, start a second main screen
 * to run the start-up checks again, and count the view intents the app starts, while the server
 * stub answers requests during host.run.
 */
package com.alpha.exmt;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.fragment.BrowserFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.trade.marketprice.TradeMarketPriceFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabMainScreenTest extends AppTestBase {
    @Before
    public void reset() {
        EventBus.getDefault().removeAllStickyEvents();
        // exitPending keeps the first back press; left set by another test, a single press here
        // would already exit.
        TabMainActivity.exitPending = false;
    }

    private static void setVersion(String version) {
        // Sets versionName in the shadow package info that the app reads, so the update check
        // compares this value with the server's versions.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = version;
    }

    /** A second main screen's start-up (its requests answered), then closed. */
    private void startAnotherMain() {
        // setup() runs create, start and resume on a second instance outside host; after 1000 ms
        // for its requests the controller takes it through to destroy.
        ActivityController<TabMainActivity> other = Robolectric.buildActivity(TabMainActivity.class).setup();
        host.run(1000);
        other.pause().stop().destroy();
    }

    private static PopupWindow adPopup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static int installsStarted() {
        int n = 0;
        // Drains the whole queue of started activities and counts only ACTION_VIEW ones; a call
        // also discards earlier entries, which the download test uses to start its counts at zero.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            n += Intent.ACTION_VIEW.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void tabsSwitchByTapAndByTheExtrasOfANewIntent() {
        TabMainActivity main = startMain();
        assertEquals(5, main.indicatorView.getChildCount());
        main.indicatorView.getChildAt(1).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        // The pager rejects a touch down, so a swipe cannot change tabs; only indicator taps and
        // intent extras do.
        assertFalse(main.viewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        BrowserFragment news = (BrowserFragment) main.tabAdapter.getFragment(3);
        // select_position 8 is beyond the five tabs, yet the screen lands on tab 3 and reloads
        // that tab's web view once.
        host.start(new Intent(app(), TabMainActivity.class).putExtra("select_position", 8));
        assertEquals(3, main.viewPager.getCurrentItem());
        assertEquals(1, shadowOf(news.webView).getReloadInvocations());

        // trade_page_position picks the trade tab and then page 1 of that tab's inner pager.
        host.start(new Intent(app(), TabMainActivity.class).putExtra("trade_page_position", 1));
        assertEquals(TabMainActivity.TAB_THIRD, main.viewPager.getCurrentItem());
        assertEquals(1, ((TradeMarketPriceFragment) main.tabAdapter.getFragment(2)).homeViewPager.getCurrentItem());
    }

    /** The user tab gets an empty message when selected; back once warns, twice moves the task back. */
    @Test
    public void userTabMessageAndBackToExit() {
        TabMainActivity main = startMain();
        main.setCurrentItem(4);
        // Selecting the user tab evaluates receiveMessage with an empty string literal in that
        // tab's web view.
        assertEquals("receiveMessage(\"\")", shadowOf(main.tabAdapter.getWebFragment().webView).getLastEvaluatedJavascript());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the toast and arms exit; the second moves the task back
        // without finishing, so the activity stays alive.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.try_again_and_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void forcedUpdateDownloadsAndOneFinishedDownloadInstallsOnce() {
        // 0.8.0 is treated as needing a forced update: the dialog cannot be cancelled and has no
        // later button.
        setVersion("0.8.0");
        TabMainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.updateLaterBtn).getVisibility());
        dialog.findViewById(R.id.updateNowBtn).performClick();

        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        // The download id is saved under this key, and the completion receiver acts only on a
        // broadcast carrying that id.
        long id = SpUtil.getValue(app(), "update_apk_download_id", -1L);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        // The APK address is the server base plus the download path with the new version in the
        // file name.
        assertEquals(server.url() + "download/exmt-1.0.0.apk", request.getUri().toString());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Called only to drain earlier started activities so the counts below start from zero.
        installsStarted();
        // A completion broadcast for some other id must start no install.
        downloadComplete(id + 1);
        assertEquals(0, installsStarted());
        // The matching id with a successful status starts exactly one install.
        downloadComplete(id);
        assertEquals(1, installsStarted());
    }

    private static void downloadComplete(long id) {
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Broadcast delivery is queued on the main looper; idling runs the receiver before the
        // caller counts intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No dialog for the latest version ("100"/"100"); an older one above the minimum gets an optional one. */
    @Test
    public void updateDialogOnlyWhenNeededAndOptionalUnlessForced() {
        // The default version gets no dialog at all.
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
        setVersion("0.9.5");
        // The version is changed after the first start, so a second start is needed to run the
        // check again.
        startAnotherMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.updateLaterBtn).getVisibility());
    }

    @Test
    public void adPopupShowsAtMostNumTimesADayAndItsTapOpensTheJumpUrl() {
        startMain();
        PopupWindow popup = adPopup();
        assertTrue(popup.isShowing());
        // The count is stored as today's date, an underscore and the times shown; the first show
        // writes 1.
        assertEquals(StringUtils.getToday() + "_1", SpUtil.getValue(app(), "current_date_ad_show_times", ""));
        startAnotherMain();
        // A second start on the same day must show no new popup, so the latest popup is still the
        // first one.
        assertTrue(popup == adPopup());

        // Tapping the ad image opens a BrowserActivity whose url extra is the ad's jump address.
        popup.getContentView().findViewById(R.id.adIv).performClick();
        BrowserActivity page = (BrowserActivity) host.run(100);
        assertEquals(server.url() + "page/symbols", page.getIntent().getStringExtra("url"));
    }

    /** A count of an earlier day, or an unreadable one, starts again at 0. */
    @Test
    public void adCountRestartsOnANewDayOrWhenUnreadable() {
        // A count of 7 under an earlier date is discarded, so today's first show writes 1.
        SpUtil.putValue(app(), "current_date_ad_show_times", "2000-01-01_7");
        startMain();
        assertEquals(StringUtils.getToday() + "_1", SpUtil.getValue(app(), "current_date_ad_show_times", ""));
        // A count part that is not a number is read as 0, so the next show writes 1 again.
        SpUtil.putValue(app(), "current_date_ad_show_times", StringUtils.getToday() + "_x");
        startAnotherMain();
        assertEquals(StringUtils.getToday() + "_1", SpUtil.getValue(app(), "current_date_ad_show_times", ""));
    }

    @Test
    public void unreadCountReachesUserTabAndLauncherBadgeWhenLoggedIn() {
        // Registers a launcher receiver for BADGE_COUNT_UPDATE so the app's badge broadcast has a
        // target.
        ComponentName launcher = new ComponentName("fr.neamar.kiss", "Badges");
        shadowOf(app().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        // A stored unread count of 3 is ignored while logged out: the badge stays hidden and the
        // broadcast count is 0.
        SpUtil.putValue(app(), "unread_notice_num", 3);
        TabMainActivity main = startMain();
        TextView badge = main.tabAdapter.badgeView;
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, lastBadgeCount());

        login("A2.t", "A2");
        // Opening and finishing another screen brings main back to resume, where it reads the
        // login and the unread count again.
        host.start(new Intent(app(), BrowserActivity.class)).finish();
        host.run(100);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        assertEquals(3, lastBadgeCount());
    }

    private static int lastBadgeCount() {
        // Stays -1 when no badge broadcast was sent; otherwise the last one wins.
        int count = -1;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            count = i.getAction().endsWith("BADGE_COUNT_UPDATE") ? i.getIntExtra("badge_count", -1) : count;
        }
        return count;
    }
}
