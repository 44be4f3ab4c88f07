/*
 * Checks that the main screen asks for the phone-state permission when it lacks it and not when it
 * is already granted. It also checks that screen, tab and page changes reach the analytics agent.
 * Reports are counted before the test, so only this test's reports are compared, and containsAll
 * ignores their order and any extra reports.
 */
package com.alpha.exmt.Base;

import android.Manifest;
import android.content.Intent;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.SimpleDataIndicateActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BasePhonePermissionActivityTest extends AppTestBase {
    @Test
    public void mainScreenAsksForThePhonePermissionAndReportsToAnalytics() {
        int before = MobclickAgent.getReports().size();
        TabMainActivity main = startMain();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Selecting tab 1 and then starting another screen should report the tab event, the page
        // start, the main screen's pause and the new screen's resume.
        main.setCurrentItem(1);
        host.start(new Intent(app(), SimpleDataIndicateActivity.class));
        List<String> reports = MobclickAgent.getReports().subList(before, MobclickAgent.getReports().size());
        assertTrue(reports.toString(), reports.containsAll(List.of("onResume WelcomeActivity", "onResume TabMainActivity",
                "onEvent tab_selected {position=1}", "onPageStart page_market_selection", "onPause TabMainActivity",
                "onResume SimpleDataIndicateActivity")));
    }

    @Test
    public void aGrantedPermissionIsNotAskedAgain() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(shadowOf(startMain()).getLastRequestedPermission());
    }
}
