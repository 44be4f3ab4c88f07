// Stand-in for the KChartView K-line chart library (not served by any registry): BaseKLineChartView.
package com.github.fujianlian.klinechart;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The chart's data and touch handling: the adapter's bars laid out right-aligned at a fixed width, a
 * drag pans through older bars, a long press selects the bar under the finger (and moving the
 * finger moves the selection), a tap clears the selection or goes to {@link #onTap}.
 */
public abstract class BaseKLineChartView extends View
{
    /** Hears the selection of a bar and its end. */
    public interface OnSelectedChangedListener
    {
        /** point: the selected KLineEntity; index: its position in the adapter. */
        void onSelectedChanged(BaseKLineChartView view, Object point, int index);

        void onSelectStateCanceled();
    }

    protected KLineChartAdapter adapter;

    /**
     * Fixed at 7 dp per bar and never changed, so this stub has no pinch zoom, unlike the
     * library's chart view, which scales its bars with a two-finger pinch.
     */
    protected final float barWidth;

    /** How many of the newest bars are panned out of view on the right. */
    protected float scrollBars;

    protected int selectedIndex = -1;

    private OnSelectedChangedListener onSelectedChangedListener;

    private final GestureDetector gestureDetector;

    private final DataSetObserver dataSetObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            if (selectedIndex >= getItemCount())
            {
                hideSelectData();
            }
            postInvalidate();
        }
    };

    public BaseKLineChartView(Context context)
    {
        this(context, null);
    }

    public BaseKLineChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        barWidth = 7 * context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                select(indexAt(e.getX()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                if (isSelected())
                {
                    return false;
                }
                float max = Math.max(0, getItemCount() - getVisibleCount());
                scrollBars = Math.max(0, Math.min(max, scrollBars - distanceX / barWidth));
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                if (isSelected())
                {
                    hideSelectData();
                }
                else
                {
                    onTap(e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setAdapter(KLineChartAdapter adapter)
    {
        if (this.adapter != null)
        {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        invalidate();
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener)
    {
        onSelectedChangedListener = listener;
    }

    /** Clears the selection; the listener hears that it ended. */
    public void hideSelectData()
    {
        if (!isSelected())
        {
            return;
        }
        selectedIndex = -1;
        setSelected(false);
        invalidate();
        if (onSelectedChangedListener != null)
        {
            onSelectedChangedListener.onSelectStateCanceled();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (isSelected() && event.getActionMasked() == MotionEvent.ACTION_MOVE)
        {
            select(indexAt(event.getX()));
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /** A tap with no bar selected. */
    protected abstract void onTap(float x, float y);

    protected int getItemCount()
    {
        return adapter == null ? 0 : adapter.getCount();
    }

    protected int getVisibleCount()
    {
        return Math.max(1, (int) (getWidth() / barWidth));
    }

    /** Index of the bar drawn at the left edge. */
    protected int getFirstVisibleIndex()
    {
        return Math.max(0, getItemCount() - getVisibleCount() - (int) scrollBars);
    }

    protected int indexAt(float x)
    {
        return Math.min(getItemCount() - 1, getFirstVisibleIndex() + (int) (Math.max(0, x) / barWidth));
    }

    private void select(int index)
    {
        if (index < 0 || index == selectedIndex)
        {
            return;
        }
        selectedIndex = index;
        setSelected(true);
        invalidate();
        if (onSelectedChangedListener != null)
        {
            onSelectedChangedListener.onSelectedChanged(this, adapter.getItem(index), index);
        }
    }
}
