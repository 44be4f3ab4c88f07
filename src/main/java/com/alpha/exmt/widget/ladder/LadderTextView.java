/*
 * Draws its own background. Each onDraw decides from the view's position in its parent whether it
 * is the left or right half, fills a trapezoid in the selected or grey colour, then lets TextView
 * draw the text over it. setMSelected ties the selected state to the text colour, setSelectedColor
 * overrides the default fill, and both trigger a redraw.
 */
package com.alpha.exmt.widget.ladder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alpha.exmt.R;

/**
 * One half of the sell/buy ladder: a trapezoid button whose edge facing the middle of its row is
 * slanted. Selected, it is filled with its colour (red on the left, green on the right unless set)
 * and shows black text, readable on that fill and on the light fills that the order entry sets;
 * unselected, it is grey with grey text. The initial state comes from the ladderSelected attribute
 * (default true).
 */
public class LadderTextView extends TextView {
    /**
     * The paint and path are reused across draws, so onDraw allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Null until setSelectedColor is called; from then on it replaces the red or green default on
     * whichever half this view is.
     */
    private Integer selectedColor;

    public LadderTextView(Context context) {
        this(context, null);
    }

    public LadderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created without attributes, for example from code, the view starts selected.
        boolean selected = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LadderTextView);
            selected = a.getBoolean(R.styleable.LadderTextView_ladderSelected, true);
            // Recycled only after the value has been read; the TypedArray must not be used
            // afterwards.
            a.recycle();
        }
        paint.setStyle(Paint.Style.FILL);
        setMSelected(selected);
    }

    public void setMSelected(boolean selected) {
        setSelected(selected);
        // Change the selection through this method, not setSelected alone, or the text colour will
        // not follow.
        setTextColor(ContextCompat.getColor(getContext(), selected ? android.R.color.black : R.color.mt_text_gray));
        invalidate();
    }

    /**
     * The fill colour (a colour value) while selected.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setTextContent(String text) {
        setText(text);
    }

    private boolean isLeftHalf() {
        // A view that is not attached, or has a non-View parent, is treated as the left half.
        if (!(getParent() instanceof View)) {
            return true;
        }
        // Compares the view's centre with the parent's: with a parent 400 wide, left 200 and width
        // 200 give centre 300 > 200, so right half, while left 0 gives 100 <= 200, so left half.
        return getLeft() + getWidth() / 2 <= ((View) getParent()).getWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The slanted edge runs a third of the height across; height 90 gives 30 px.
        float slant = h / 3f;
        boolean left = isLeftHalf();
        if (isSelected()) {
            paint.setColor(selectedColor != null ? selectedColor
                    : ContextCompat.getColor(getContext(), left ? R.color.mt_red : R.color.mt_green));
        } else {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.ladder_unselected_bg));
        }
        path.reset();
        // Left half: the bottom-right corner moves in by slant, so w 200 and h 90 give (0,0),
        // (200,0), (170,90), (0,90), and the slant faces the centre.
        if (left) {
            path.moveTo(0, 0);
            path.lineTo(w, 0);
            path.lineTo(w - slant, h);
            path.lineTo(0, h);
        } else {
            // Right half: the top-left corner moves in instead, giving (30,0), (200,0), (200,90),
            // (0,90) for the same size.
            path.moveTo(slant, 0);
            path.lineTo(w, 0);
            path.lineTo(w, h);
            path.lineTo(0, h);
        }
        path.close();
        canvas.drawPath(path, paint);
        // Called last so the text is drawn on top of the filled shape.
        super.onDraw(canvas);
    }
}
