/*
 * Runs a swipeable intro screen whose pager pages come from GuidePagerAdapter, with a row of three
 * dot indicators that track the selected page. initView sets the layout and immersive status bar
 * first, then looks up the views and attaches the page listener, then calls AppInitHelper.init().
 * The layout has to be set before initViewPager, because every findViewById there depends on it.
 * Each page selection rewrites all three indicator backgrounds and widths. Position 3 hides the
 * whole indicator row instead.
 */
package com.alpha.exmt.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;

import com.alpha.exmt.Base.BaseActivity;
import com.alpha.exmt.R;

import app.config.core.adapter.GuidePagerAdapter;
import app.config.core.net.api.AppInitHelper;
import app.config.core.util.DimenUtils;
import app.display.statusbar.StatusBarHelper;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity {
    public ViewPager viewPager;
    /**
     * Holds the three indicator views; it is hidden on the fourth page and shown again on the
     * first three.
     */
    public LinearLayout indicatorLl;
    public View indicatorOneView;
    public View indicatorTwoView;
    public View indicatorThreeView;

    @Override
    public void initView() {
        super.initView();
        // initStatusBar also calls setContentView, so it must run before initViewPager looks up
        // the views.
        initStatusBar();
        initViewPager();
        AppInitHelper.init();
    }

    private void initStatusBar() {
        setContentView(R.layout.activity_guide);
        try {
            StatusBarHelper.setImmersive(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initViewPager() {

        viewPager = findViewById(R.id.contentVp);
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(this);
        viewPager.setAdapter(guidePagerAdapter);

        indicatorLl = findViewById(R.id.indicatorLl);

        indicatorOneView = findViewById(R.id.indicatorOneView);
        indicatorTwoView = findViewById(R.id.indicatorTwoView);
        indicatorThreeView = findViewById(R.id.indicatorThreeView);

        // ViewPager keeps up to this many pages on each side of the current one, so positions 0 to
        // 3 all stay created once they have been built.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each branch sets every indicator, not just the new one, so a jump of any
                // distance, such as from 0 to 2, still leaves exactly one dot selected.
                if (position == 0) {
                    indicatorLl.setVisibility(View.VISIBLE);
                    indicatorOneView.setBackgroundResource(R.drawable.dot_guide_page_round_selected);
                    indicatorTwoView.setBackgroundResource(R.drawable.dot_guide_page_round_unselect);
                    indicatorThreeView.setBackgroundResource(R.drawable.dot_guide_page_round_unselect);

                    setIndicatorWidth(indicatorOneView, true);
                    setIndicatorWidth(indicatorTwoView, false);
                    setIndicatorWidth(indicatorThreeView, false);

                } else if (position == 1) {
                    indicatorLl.setVisibility(View.VISIBLE);
                    indicatorOneView.setBackgroundResource(R.drawable.dot_guide_page_round_unselect);
                    indicatorTwoView.setBackgroundResource(R.drawable.dot_guide_page_round_selected);
                    indicatorThreeView.setBackgroundResource(R.drawable.dot_guide_page_round_unselect);

                    setIndicatorWidth(indicatorOneView, false);
                    setIndicatorWidth(indicatorTwoView, true);
                    setIndicatorWidth(indicatorThreeView, false);

                } else if (position == 2) {
                    indicatorLl.setVisibility(View.VISIBLE);
                    indicatorOneView.setBackgroundResource(R.drawable.dot_guide_page_round_unselect);
                    indicatorTwoView.setBackgroundResource(R.drawable.dot_guide_page_round_unselect);
                    indicatorThreeView.setBackgroundResource(R.drawable.dot_guide_page_round_selected);

                    setIndicatorWidth(indicatorOneView, false);
                    setIndicatorWidth(indicatorTwoView, false);
                    setIndicatorWidth(indicatorThreeView, true);

                } else if (position == 3) {
                    // INVISIBLE keeps the row's layout space, so the pager content does not shift.
                    // Positions above 3 leave the indicators unchanged.
                    indicatorLl.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again each time the window regains focus. Unlike
        // initStatusBar, this call is not wrapped in try/catch.
        if (hasFocus) {
            StatusBarHelper.setImmersive(this, true);
        }
    }


    /**
     * Works only when the parent gives LinearLayout params, and otherwise returns without change.
     * The width is converted from dp to pixels for the current density. setLayoutParams is called
     * again so the new width takes effect.
     */
    private void setIndicatorWidth(@NonNull View indicatorView, boolean isSelected) {
        if (!(indicatorView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams linearLayoutParams =
                (LinearLayout.LayoutParams) indicatorView.getLayoutParams();

        if (isSelected) {
            linearLayoutParams.width = DimenUtils.dpToPx(getApplicationContext(), 6.0F);
        } else {
            linearLayoutParams.width = DimenUtils.dpToPx(getApplicationContext(), 6.0F);
        }
        indicatorView.setLayoutParams(linearLayoutParams);
    }
}
