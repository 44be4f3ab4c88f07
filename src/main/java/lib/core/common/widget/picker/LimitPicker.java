/*
 * Builds two text rows in a vertical LinearLayout inside a focusable PopupWindow and shows it
 * under the anchor straight from the constructor. The row index is the result: a tap dismisses the
 * popup first and then passes 0 or 1 to the callback. show colours the current type and can reopen
 * the same popup; release dismisses it and drops the popup and anchor, after which show does
 * nothing.
 */
package lib.core.common.widget.picker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alpha.exmt.R;

import app.callback.ClickCallback;

/**
 * A drop-down under an anchor view to choose the order type: limit (result 0) or stop (result 1).
 * It opens when created; the choice goes to the callback's onResult.
 */
public class LimitPicker {
    private Activity activity;
    private View anchor;
    private PopupWindow popupWindow;
    /**
     * Kept so show can recolour the rows each time it opens.
     */
    private final TextView[] options = new TextView[2];

    public LimitPicker(Activity activity, View anchor, boolean isLimit, final ClickCallback<Integer> callback) {
        this.activity = activity;
        this.anchor = anchor;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int[] labels = {R.string.limit_price, R.string.stop_damage};
        // 12dp converted by screen density, e.g. 36 px at density 3.
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < options.length; i++) {
            final int choice = i;
            TextView option = new TextView(activity);
            option.setText(labels[i]);
            option.setGravity(Gravity.CENTER_VERTICAL);
            option.setPadding(padding, padding, padding, padding);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the callback runs, so a callback that opens another picker
                    // or screen finds this one already closed.
                    popupWindow.dismiss();
                    callback.onResult(choice);
                }
            });
            content.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            options[i] = option;
        }
        // The true argument makes the popup focusable, so it takes touches and Back closes it; the
        // background together with setOutsideTouchable lets a tap outside close it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        show(isLimit);
    }

    /**
     * Opens the drop-down with the current type marked.
     */
    public void show(boolean isLimit) {
        // Returns quietly after release or once the activity is finishing.
        if (popupWindow == null || activity.isFinishing()) {
            return;
        }
        for (int i = 0; i < options.length; i++) {
            // Row 0 (limit) is marked when isLimit is true, and row 1 (stop) when it is false.
            boolean current = (i == 0) == isLimit;
            options[i].setTextColor(ContextCompat.getColor(activity, current ? R.color.mt_text_dark_blue : R.color.mt_text_gray));
        }
        // Example: a 900 px anchor gives a 300 px popup. WRAP_CONTENT is -2, so it wins only over
        // a negative width.
        popupWindow.setWidth(Math.max(anchor.getWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Closes the drop-down and lets go of the activity.
     */
    public void release() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // After this, show returns at once because popupWindow is null.
        popupWindow = null;
        anchor = null;
    }
}
