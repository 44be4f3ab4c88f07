// Stand-in for the shizhefei ViewPagerIndicator library (not served by any registry): IndicatorViewPager.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** Ties a tab row to a ViewPager: a tap on a tab switches the page, a page change selects the tab. */
public class IndicatorViewPager
{
    private final FixedIndicatorView indicator;

    private final ViewPager viewPager;

    private IndicatorFragmentPagerAdapter adapter;

    public IndicatorViewPager(FixedIndicatorView indicator, ViewPager viewPager)
    {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener(position -> viewPager.setCurrentItem(position, false));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                indicator.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter)
    {
        this.adapter = adapter;
        adapter.indicator = indicator;
        viewPager.setAdapter(adapter.pagerAdapter);
        adapter.notifyDataSetChanged();
        indicator.setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item, boolean anim)
    {
        viewPager.setCurrentItem(item, anim);
        indicator.setCurrentItem(item);
    }

    public IndicatorFragmentPagerAdapter getAdapter()
    {
        return adapter;
    }

    /** Gives one view per tab to the tab row and one fragment per page to the pager. */
    public abstract static class IndicatorFragmentPagerAdapter
    {
        final FragmentPagerAdapter pagerAdapter;

        FixedIndicatorView indicator;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager)
        {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager)
            {
                @Override
                public Fragment getItem(int position)
                {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount()
                {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        /** Asks again for the tab views (each gets its current view as convertView) and the page count. */
        void notifyDataSetChanged()
        {
            pagerAdapter.notifyDataSetChanged();
            if (indicator != null)
            {
                indicator.setItems(this);
            }
        }
    }
}
