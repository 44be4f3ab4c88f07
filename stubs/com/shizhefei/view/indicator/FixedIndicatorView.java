// Stand-in for the shizhefei ViewPagerIndicator library (not served by any registry): FixedIndicatorView.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A row of equally wide tabs whose views come from the adapter; a tap selects a tab. */
public class FixedIndicatorView extends LinearLayout
{
    interface OnItemSelectListener
    {
        void onItemSelected(int position);
    }

    private OnItemSelectListener onItemSelectListener;

    private int currentItem;

    public FixedIndicatorView(Context context)
    {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    void setOnItemSelectListener(OnItemSelectListener listener)
    {
        onItemSelectListener = listener;
    }

    void setItems(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter)
    {
        int count = adapter.getCount();
        View[] views = new View[count];
        for (int i = 0; i < count; i++)
        {
            views[i] = adapter.getViewForTab(i, i < getChildCount() ? getChildAt(i) : null, this);
        }
        removeAllViews();
        for (int i = 0; i < count; i++)
        {
            final int position = i;
            views[i].setOnClickListener(v -> {
                setCurrentItem(position);
                if (onItemSelectListener != null)
                {
                    onItemSelectListener.onItemSelected(position);
                }
            });
            addView(views[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(currentItem);
    }

    void setCurrentItem(int position)
    {
        currentItem = position;
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setSelected(i == position);
        }
    }
}
