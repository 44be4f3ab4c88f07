/*
 * Runs the app for the first time: with the guide still due, launching it shows GuideActivity
 * within 100 ms and points ProtoBase's HTTP domain at the stub server. The test checks four pages
 * with only three indicator dots, an indicator hidden on the last page, and that the visible enter
 * button opens TabMainActivity and turns the guide off.
 */
package com.alpha.exmt.activity;

import android.view.View;
import android.view.ViewGroup;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.proto.ProtoBase;

import org.junit.Test;

import app.common.core.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GuideActivityTest extends AppTestBase {
    @Test
    public void firstRunShowsGuideWhoseLastPageEntersTheApp() {
        assertTrue(AppUtils.shouldShowGuide(app()));
        host.launch();
        GuideActivity guide = (GuideActivity) host.run(100);
        assertEquals(server.url(), ProtoBase.domainConfig.httpDomain);
        assertEquals(4, guide.viewPager.getAdapter().getCount());
        assertEquals(3, guide.indicatorLl.getChildCount());
        guide.viewPager.setCurrentItem(2);
        assertEquals(View.VISIBLE, guide.indicatorLl.getVisibility());
        guide.viewPager.setCurrentItem(3);
        assertEquals(View.INVISIBLE, guide.indicatorLl.getVisibility());
        View enter = null;
        ViewGroup pages = guide.viewPager;
        // Only one attached page has a visible enter button; if none were found, enter would stay
        // null and the click would throw.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View button = pages.getChildAt(i).findViewById(R.id.guideEnterBtn);
            if (button.getVisibility() == View.VISIBLE) {
                enter = button;
            }
        }
        enter.performClick();
        assertTrue(host.run(100) instanceof TabMainActivity);
        assertFalse(AppUtils.shouldShowGuide(app()));
    }
}
