// Stand-in for the KChartView K-line chart library (not served by any registry): KLineChartView.
package com.github.fujianlian.klinechart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.github.fujianlian.klinechart.draw.MainMapStatus;
import com.github.fujianlian.klinechart.formatter.DateFormatter;
import com.github.fujianlian.klinechart.formatter.ValueFormatter;

/**
 * The K-line chart: candles (or a line of closes in time-division mode) with the main indicator over
 * them, an optional volume strip, an optional child indicator (MACD, KDJ, RSI or WR), a grid with price
 * and time labels, and the selected bar marked with its open, high, low and close.
 */
public class KLineChartView extends BaseKLineChartView
{
    private static final String[] CHILD_NAMES = {"MACD", "KDJ", "RSI", "WR"};

    private static final int[] LINE_COLORS = {0xFFDA8AE5, 0xFF39B0E8, 0xFFFFC90E};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float density;

    private int upColor = 0xFF4DAA90;

    private int downColor = 0xFFE15241;

    private int gridLineColor = 0xFFE0E0E0;

    private int selectedXLineColor = Color.GRAY;

    private int gridRows = 4;

    private int gridColumns = 4;

    private boolean showSelector = true;

    private boolean volumeDrawVisible = true;

    private boolean mainDrawLine;

    private MainMapStatus mainStatus = MainMapStatus.MA;

    private int childDraw = 0;

    private boolean childDrawVisible = true;

    private boolean loading;

    private float animationProgress = 1f;

    private DateFormatter dateTimeFormatter = new DateFormatter();

    private SettingConfigListener settingConfigListener;

    public KLineChartView(Context context)
    {
        this(context, null);
    }

    public KLineChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * density);
        textPaint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
    }

    /** upColorRes, downColorRes: colour resources of rising and falling bars. */
    public void setPaintColor(int upColorRes, int downColorRes)
    {
        upColor = ContextCompat.getColor(getContext(), upColorRes);
        downColor = ContextCompat.getColor(getContext(), downColorRes);
        invalidate();
    }

    public void setGridLineColor(int color)
    {
        gridLineColor = color;
        invalidate();
    }

    public void setMTextColor(int color)
    {
        textPaint.setColor(color);
        invalidate();
    }

    public void setSelectedXLineColor(int color)
    {
        selectedXLineColor = color;
        invalidate();
    }

    public void setGridRows(int rows)
    {
        gridRows = Math.max(1, rows);
        invalidate();
    }

    public void setGridColumns(int columns)
    {
        gridColumns = Math.max(1, columns);
        invalidate();
    }

    public void setDateTimeFormatter(DateFormatter formatter)
    {
        dateTimeFormatter = formatter;
        invalidate();
    }

    /** Whether the selected bar's open, high, low and close are drawn in a box. */
    public void showSelector(boolean show)
    {
        showSelector = show;
        invalidate();
    }

    public void setmVolumeDrawVisible(boolean visible)
    {
        volumeDrawVisible = visible;
        invalidate();
    }

    /** true: time-division mode, a line of closes without candles or main indicator. */
    public void setMainDrawLine(boolean line)
    {
        mainDrawLine = line;
        invalidate();
    }

    public void changeMainDrawType(MainMapStatus status)
    {
        mainStatus = status;
        invalidate();
    }

    /** position: 0 MACD, 1 KDJ, 2 RSI, 3 WR. */
    public void setChildDraw(int position)
    {
        childDraw = Math.max(0, Math.min(CHILD_NAMES.length - 1, position));
        childDrawVisible = true;
        invalidate();
    }

    public void hideChildDraw()
    {
        childDrawVisible = false;
        invalidate();
    }

    public void setSettingConfigListener(SettingConfigListener listener)
    {
        settingConfigListener = listener;
    }

    /** Shows the loading state until {@link #refreshEnd()}. */
    public void justShowLoading()
    {
        loading = true;
        invalidate();
    }

    public void refreshEnd()
    {
        loading = false;
        invalidate();
    }

    /** Draws the bars in from left to right. */
    public void startAnimation()
    {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(a -> {
            animationProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onTap(float x, float y)
    {
        if (settingConfigListener == null)
        {
            return;
        }
        if (childDrawVisible && y >= childTop())
        {
            settingConfigListener.onChildDrawSettingConfigChanged(CHILD_NAMES[childDraw]);
        }
        else if (y < mainBottom())
        {
            settingConfigListener.onMainDrawSettingConfigChanged(mainStatus);
        }
    }

    private float textAreaHeight()
    {
        return textPaint.getTextSize() * 1.6f;
    }

    private float chartHeight()
    {
        return getHeight() - textAreaHeight();
    }

    private float childTop()
    {
        return childDrawVisible ? chartHeight() * 0.75f : chartHeight();
    }

    private float mainBottom()
    {
        return volumeDrawVisible ? childTop() - chartHeight() * 0.15f : childTop();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float width = getWidth();
        float mainBottom = mainBottom();
        float childTop = childTop();
        float chartHeight = chartHeight();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridLineColor);
        for (int i = 0; i <= gridRows; i++)
        {
            float y = mainBottom * i / gridRows;
            canvas.drawLine(0, y, width, y, paint);
        }
        for (int i = 0; i <= gridColumns; i++)
        {
            float x = width * i / gridColumns;
            canvas.drawLine(x, 0, x, chartHeight, paint);
        }
        canvas.drawLine(0, childTop, width, childTop, paint);
        canvas.drawLine(0, chartHeight, width, chartHeight, paint);

        int count = getItemCount();
        if (count > 0)
        {
            int first = getFirstVisibleIndex();
            int last = Math.min(count - 1, first + getVisibleCount() - 1);
            last = first + (int) ((last - first) * animationProgress);
            drawMain(canvas, first, last, 0, mainBottom);
            if (volumeDrawVisible)
            {
                drawVolume(canvas, first, last, mainBottom, childTop);
            }
            if (childDrawVisible)
            {
                drawChild(canvas, first, last, childTop, chartHeight);
            }
            drawTimeLabels(canvas, first, last, chartHeight);
            if (isSelected() && selectedIndex >= first && selectedIndex <= last)
            {
                drawSelection(canvas, first, chartHeight);
            }
        }
        // The library shows a progress bar while loading, but this stub draws a line of text in
        // the middle of the main area instead.
        if (loading)
        {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("加载中...", width / 2, mainBottom / 2, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private float centerX(int index, int first)
    {
        return (index - first + 0.5f) * barWidth;
    }

    private float[] mainValues(KLineEntity bar)
    {
        if (mainDrawLine)
        {
            return new float[]{bar.CLOSE};
        }
        switch (mainStatus)
        {
            case MA:
                return new float[]{bar.MA5Price, bar.MA10Price, bar.MA30Price};
            case BOLL:
                return new float[]{bar.up, bar.mb, bar.dn};
            default:
                return new float[0];
        }
    }

    private void drawMain(Canvas canvas, int first, int last, float top, float bottom)
    {
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        for (int i = first; i <= last; i++)
        {
            KLineEntity bar = adapter.getItem(i);
            if (!mainDrawLine)
            {
                max = Math.max(max, bar.HIGH);
                min = Math.min(min, bar.LOW);
            }
            for (float value : mainValues(bar))
            {
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
        }
        float padding = (max - min) * 0.05f;
        max += padding;
        min -= padding;
        float scale = max > min ? (bottom - top) / (max - min) : 0;
        if (mainDrawLine)
        {
            drawLine(canvas, first, last, 0, max, top, scale, LINE_COLORS[1]);
        }
        else
        {
            float bodyWidth = barWidth * 0.7f;
            for (int i = first; i <= last; i++)
            {
                KLineEntity bar = adapter.getItem(i);
                float x = centerX(i, first);
                paint.setColor(bar.CLOSE >= bar.OPEN ? upColor : downColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawLine(x, top + (max - bar.HIGH) * scale, x, top + (max - bar.LOW) * scale, paint);
                float bodyTop = top + (max - Math.max(bar.OPEN, bar.CLOSE)) * scale;
                float bodyBottom = Math.max(bodyTop + 1, top + (max - Math.min(bar.OPEN, bar.CLOSE)) * scale);
                canvas.drawRect(x - bodyWidth / 2, bodyTop, x + bodyWidth / 2, bodyBottom, paint);
            }
            int lines = mainValues(adapter.getItem(first)).length;
            for (int n = 0; n < lines; n++)
            {
                drawLine(canvas, first, last, n, max, top, scale, LINE_COLORS[n]);
            }
        }
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= gridRows; i++)
        {
            float y = top + (bottom - top) * i / gridRows;
            float price = max - (max - min) * i / gridRows;
            canvas.drawText(ValueFormatter.formatDouble(price), getWidth() - 2 * density,
                    Math.max(textPaint.getTextSize(), y - 2 * density), textPaint);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** Joins value n of mainValues of the visible bars. */
    private void drawLine(Canvas canvas, int first, int last, int n, float max, float top, float scale, int color)
    {
        drawPath(canvas, first, last, top, scale, max, color, i -> mainValues(adapter.getItem(i))[n]);
    }

    private interface ValueOf
    {
        float at(int index);
    }

    private void drawPath(Canvas canvas, int first, int last, float top, float scale, float max, int color, ValueOf valueOf)
    {
        Path path = new Path();
        for (int i = first; i <= last; i++)
        {
            float x = centerX(i, first);
            float y = top + (max - valueOf.at(i)) * scale;
            if (i == first)
            {
                path.moveTo(x, y);
            }
            else
            {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    private void drawVolume(Canvas canvas, int first, int last, float top, float bottom)
    {
        float max = 0;
        for (int i = first; i <= last; i++)
        {
            max = Math.max(max, adapter.getItem(i).VOLUME);
        }
        if (max <= 0)
        {
            return;
        }
        float scale = (bottom - top) / max;
        paint.setStyle(Paint.Style.FILL);
        for (int i = first; i <= last; i++)
        {
            KLineEntity bar = adapter.getItem(i);
            float x = centerX(i, first);
            paint.setColor(bar.CLOSE >= bar.OPEN ? upColor : downColor);
            canvas.drawRect(x - barWidth * 0.35f, bottom - bar.VOLUME * scale, x + barWidth * 0.35f, bottom, paint);
        }
    }

    private float[] childValues(KLineEntity bar)
    {
        switch (childDraw)
        {
            case 0:
                return new float[]{bar.dif, bar.dea, bar.macd};
            case 1:
                return new float[]{bar.k, bar.d, bar.j};
            case 2:
                return new float[]{bar.rsi};
            default:
                return new float[]{bar.r};
        }
    }

    private void drawChild(Canvas canvas, int first, int last, float top, float bottom)
    {
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        for (int i = first; i <= last; i++)
        {
            for (float value : childValues(adapter.getItem(i)))
            {
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
        }
        if (childDraw == 0)
        {
            max = Math.max(max, 0);
            min = Math.min(min, 0);
        }
        float space = textPaint.getTextSize() * 1.2f;
        float chartTop = top + space;
        float scale = max > min ? (bottom - chartTop) / (max - min) : 0;
        final float maxValue = max;
        int lines = childDraw == 0 ? 2 : childValues(adapter.getItem(first)).length;
        if (childDraw == 0)
        {
            float zero = chartTop + max * scale;
            paint.setStyle(Paint.Style.FILL);
            for (int i = first; i <= last; i++)
            {
                float macd = adapter.getItem(i).macd;
                float x = centerX(i, first);
                paint.setColor(macd >= 0 ? upColor : downColor);
                canvas.drawRect(x - barWidth * 0.3f, Math.min(zero, chartTop + (maxValue - macd) * scale), x + barWidth * 0.3f,
                        Math.max(zero, chartTop + (maxValue - macd) * scale), paint);
            }
        }
        for (int n = 0; n < lines; n++)
        {
            final int line = n;
            drawPath(canvas, first, last, chartTop, scale, maxValue, LINE_COLORS[n], i -> childValues(adapter.getItem(i))[line]);
        }
        canvas.drawText(CHILD_NAMES[childDraw], 2 * density, top + textPaint.getTextSize(), textPaint);
    }

    private void drawTimeLabels(Canvas canvas, int first, int last, float chartHeight)
    {
        float y = chartHeight + textPaint.getTextSize() * 1.2f;
        for (int i = 0; i < gridColumns; i++)
        {
            int index = first + (int) (getWidth() * i / (float) gridColumns / barWidth);
            if (index > last)
            {
                break;
            }
            String time = adapter.getItem(index).TIMESTAMP;
            if (time != null)
            {
                canvas.drawText(dateTimeFormatter.format(time), getWidth() * i / (float) gridColumns + 2 * density, y, textPaint);
            }
        }
    }

    private void drawSelection(Canvas canvas, int first, float chartHeight)
    {
        KLineEntity bar = adapter.getItem(selectedIndex);
        float x = centerX(selectedIndex, first);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(selectedXLineColor);
        canvas.drawLine(x, 0, x, chartHeight, paint);
        if (!showSelector)
        {
            return;
        }
        String[] lines = {
                bar.TIMESTAMP == null ? "" : dateTimeFormatter.format(bar.TIMESTAMP),
                "开 " + ValueFormatter.formatDouble(bar.OPEN),
                "高 " + ValueFormatter.formatDouble(bar.HIGH),
                "低 " + ValueFormatter.formatDouble(bar.LOW),
                "收 " + ValueFormatter.formatDouble(bar.CLOSE)};
        float lineHeight = textPaint.getTextSize() * 1.3f;
        float boxWidth = 0;
        for (String line : lines)
        {
            boxWidth = Math.max(boxWidth, textPaint.measureText(line));
        }
        boxWidth += 8 * density;
        float left = x < getWidth() / 2f ? getWidth() - boxWidth - 4 * density : 4 * density;
        float top = 4 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xEEFFFFFF);
        canvas.drawRect(left, top, left + boxWidth, top + lineHeight * lines.length + 4 * density, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(selectedXLineColor);
        canvas.drawRect(left, top, left + boxWidth, top + lineHeight * lines.length + 4 * density, paint);
        for (int i = 0; i < lines.length; i++)
        {
            canvas.drawText(lines[i], left + 4 * density, top + lineHeight * (i + 1), textPaint);
        }
    }
}
