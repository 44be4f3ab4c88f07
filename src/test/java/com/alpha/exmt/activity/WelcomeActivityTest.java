/*
 * Tests the splash flow. With the guide seen, the splash stores http and ws domain lists that
 * point at the stub server and opens main after about two seconds. A stored splash picture
 * switches it to an ad with a five-second countdown, a skip button and a tap-through to a jump
 * URL. A deep link carrying mall_tag goes straight to main.
 */
package com.alpha.exmt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.TabMainActivity;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.common.core.util.SpUtil;
import app.config.core.util.store.ApiListStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestBase {
    /**
     * Logs in, marks the guide seen and stores a picture URL served by the stub server. The stored
     * picture is what makes the launch below show the ad.
     */
    private WelcomeActivity adSplash() {
        login("A1.t", "A1");
        guideSeen();
        SpUtil.putValue(app(), "sp_splash_pic_url", server.url() + "img/ad.png");
        return (WelcomeActivity) host.launch();
    }

    @Test
    public void splashSavesDomainListsThenOpensMainAfterTwoSecondsUnlessNotTaskRoot() {
        guideSeen();
        host.launch();
        // Still on the splash at 1500 ms and on main by 2200 ms, which bounds the delay between
        // those two times.
        assertTrue(host.run(1500) instanceof WelcomeActivity);
        assertEquals(server.url(), ApiListStore.getApis("http").get(0).domainUrl);
        // The ws list holds the same server with the http scheme replaced by ws.
        assertEquals(server.url().replace("http:", "ws:"), ApiListStore.getApis("ws").get(0).domainUrl);
        assertTrue(host.run(700) instanceof TabMainActivity);

        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class);
        // The flag must be set before setup() so that onCreate already sees the activity as not
        // the task root. The activity then finishes and starts nothing.
        shadowOf(c.get()).setIsTaskRoot(false);
        c.setup();
        assertTrue(c.get().isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void splashAdCountsDownAndItsTapOpensTheJumpUrl() {
        SpUtil.putValue(app(), "sp_splash_jump_url", server.url() + "page/symbols");
        WelcomeActivity welcome = adSplash();
        host.run(100);
        assertEquals(View.VISIBLE, welcome.skipFl.getVisibility());
        // The countdown starts at 5 and drops one per second: 3000 ms later it reads 2.
        assertEquals("5 s", welcome.secondTv.getText().toString());
        host.run(3000);
        assertEquals("2 s", welcome.secondTv.getText().toString());
        assertNotNull(welcome.bgIv.getDrawable());
        // Tapping the ad opens BrowserActivity with the stored jump URL in its "url" extra.
        welcome.bgIv.performClick();
        BrowserActivity page = (BrowserActivity) host.run(100);
        assertEquals(server.url() + "page/symbols", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void mallLinkGoesStraightToMain() {
        guideSeen();
        // An ACTION_VIEW intent whose URI carries mall_tag reaches main within 20 ms, with no
        // splash delay.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("exmt://app?mall_tag=from_mall"), app(), WelcomeActivity.class));
        assertTrue(host.run(20) instanceof TabMainActivity);
    }

    /** The countdown's end opens main; skip opens it at once, and only once (the countdown is stopped). */
    @Test
    public void splashAdEndsInMainOnceByCountdownOrSkip() {
        adSplash();
        // On the splash at 4900 ms and on main by 5100 ms, so the countdown's end is what opens
        // main.
        assertTrue(host.run(4900) instanceof WelcomeActivity);
        assertTrue(host.run(200) instanceof TabMainActivity);
        WelcomeActivity welcome = (WelcomeActivity) host.launch();
        host.run(1000);
        // Skip is clicked twice. Idling five more seconds would let a countdown that was still
        // running fire again, so finding exactly one queued start of main proves there was a
        // single launch.
        welcome.skipFl.performClick();
        welcome.skipFl.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(TabMainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
