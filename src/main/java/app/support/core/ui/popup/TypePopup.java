/*
 * Drop-down list of the extra chart periods below an anchor view. Each item is bound to a period
 * in minutes; a tap builds a KLineTypeEntity from the item's label and that period, hands it to
 * onSelected and dismisses, and every dismissal, tapped or not, reaches onDismiss.
 */
package app.support.core.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alpha.exmt.R;
import com.alpha.exmt.dao.kline.KLineTypeEntity;

import app.callback.ClickCallback;

/**
 * The K-line screen's "more" popup: the periods without a tab of their own (1 and 15 minutes,
 * 2 hours, week, month); a choice goes to the callback's onSelected, closing to its onDismiss.
 */
public class TypePopup {

    private final View anchor;
    private final PopupWindow popupWindow;

    public TypePopup(Context context, View anchor, final ClickCallback<KLineTypeEntity> callback) {
        this.anchor = anchor;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_kline_type, null);
        // Focusable with a background drawable, so outside touches and the back key close it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Also runs after a selection, so callers see onSelected first, then onDismiss.
                callback.onDismiss();
            }
        });
        // These are the scopes getTimeScopeViewId sends to the more tab, so a choice here shows
        // its label there.
        bind(contentView, R.id.typeOneMinuteTv, "1", callback);
        bind(contentView, R.id.typeFifteenMinuteTv, "15", callback);
        bind(contentView, R.id.typeTwoHourTv, "120", callback);
        bind(contentView, R.id.typeWeekTv, "10080", callback);
        bind(contentView, R.id.typeMonthTv, "43200", callback);
    }

    private void bind(View contentView, int id, final String timeScope, final ClickCallback<KLineTypeEntity> callback) {
        final TextView item = contentView.findViewById(id);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text becomes the entity's name, which is what the more tab later
                // displays.
                callback.onSelected(new KLineTypeEntity(item.getText().toString(), timeScope));
                dismiss();
            }
        });
    }

    public void show() {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
