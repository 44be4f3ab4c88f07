/*
 * Each registered input gets a focus listener. After a delay for the keyboard, the listener works
 * out the input's bottom in this ScrollView's content coordinates and smooth-scrolls down just far
 * enough to show it plus the extra space.
 */
package com.alpha.exmt.widget.scrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * A ScrollView that scrolls an added input into sight, with some extra space below it, when the
 * input takes the focus (and the keyboard opens over the lower part of the screen).
 */
public class ScrollAddView extends ScrollView {
    /**
     * getHeight() is read when the delayed runnable runs, so the delay gives the keyboard time to
     * open before the visible height is measured.
     */
    private static final long KEYBOARD_DELAY_MS = 300;

    public ScrollAddView(Context context) {
        super(context);
    }

    public ScrollAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When editText gets the focus, scrolls until its bottom plus extraSpace pixels is visible.
     */
    public void addFocusEditText(final EditText editText, final int extraSpace) {
        // This replaces any focus listener already set on editText.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToShow(editText, extraSpace);
                        }
                    }, KEYBOARD_DELAY_MS);
                }
            }
        });
    }

    private void scrollToShow(View view, int extraSpace) {
        // The input may have been removed during the delay; offsetDescendantRectToMyCoords throws
        // for a view that is not a descendant.
        if (view.getParent() == null) {
            return;
        }
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(view, rect);
        // Example: input bottom at 1200 in content coordinates, extraSpace 40 and view height 800
        // give target 440, the scrollY that puts that point at the bottom edge.
        int target = rect.bottom + extraSpace - getHeight();
        // This only ever scrolls down; an input that is already fully visible leaves the position
        // unchanged.
        if (target > getScrollY()) {
            smoothScrollTo(0, target);
        }
    }
}
