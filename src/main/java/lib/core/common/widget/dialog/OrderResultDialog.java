/*
 * Builds each dialog's message from "label: value" lines made by line(), which shows a missing
 * value as "-", then shows it in a standard AlertDialog. Both public methods return without
 * showing anything when the activity is null or finishing. The class keeps no state between calls.
 */
package lib.core.common.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alpha.exmt.R;
import com.alpha.exmt.dao.trade.ProductDetailWholeEntity;

import app.callback.ClickCallback;
import app.common.core.util.StringUtils;

/**
 * The order entry's dialogs: the result of a placed or modified pending order (its button leads on
 * through the callback's onConfirm, to the trade tab's orders page) and the product's trading rules.
 */
public class OrderResultDialog {

    public void showResult(Activity activity, boolean isEditMode, String orderNo, String symbolName, String type,
                           String price, String side, String amount, String stopLoss, String takeProfit,
                           String expiry, final ClickCallback callback) {
        // Showing a dialog on a finishing activity can throw BadTokenException, hence the early
        // return.
        if (activity == null || activity.isFinishing()) return;
        StringBuilder message = new StringBuilder();
        line(activity, message, R.string.trade_result_order_no, orderNo);
        line(activity, message, R.string.trade_result_symbol, symbolName);
        line(activity, message, R.string.trade_result_side, side);
        line(activity, message, R.string.trade_result_type, type);
        line(activity, message, R.string.trade_result_price, price);
        line(activity, message, R.string.trade_result_amount, amount);
        line(activity, message, R.string.trade_result_stop_loss, stopLoss);
        line(activity, message, R.string.trade_result_take_profit, takeProfit);
        // In edit mode the expiry argument is ignored and no expiry line appears.
        if (!isEditMode) {
            line(activity, message, R.string.trade_result_expiry, expiry);
        }
        // The title reads modified or placed. Close dismisses with no callback, and trim drops the
        // last line's newline.
        new AlertDialog.Builder(activity)
                .setTitle(isEditMode ? R.string.trade_result_modified : R.string.trade_result_placed)
                .setMessage(message.toString().trim())
                .setNegativeButton(R.string.trade_close, null)
                .setPositiveButton(R.string.trade_view_orders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null callback the button still dismisses the dialog.
                        if (callback != null) callback.onConfirm();
                    }
                })
                .show();
    }

    public void showProductInfo(Activity activity, ProductDetailWholeEntity product) {
        if (activity == null || activity.isFinishing() || product == null) return;
        StringBuilder message = new StringBuilder();
        // Each field goes through String.valueOf in line(), whatever its type.
        line(activity, message, R.string.trade_info_digits, product.digits);
        line(activity, message, R.string.trade_info_min_trade, product.minTrade);
        line(activity, message, R.string.trade_info_max_trade, product.maxTrade);
        line(activity, message, R.string.trade_info_trade_step, product.tradeStep);
        line(activity, message, R.string.trade_info_stop_distance, product.stopLimitDistance);
        // Joining with "" makes a null symbolName show as the text "null".
        new AlertDialog.Builder(activity)
                .setTitle("" + product.symbolName)
                .setMessage(message.toString().trim())
                .setPositiveButton(R.string.trade_confirm, null)
                .show();
    }

    private static void line(Activity activity, StringBuilder message, int labelId, Object value) {
        // Example: null, or a value StringUtils.isEmpty reports as empty, gives "Label: -"; 0.01
        // gives "Label: 0.01". Each line ends with '\n'.
        String text = value == null ? "" : String.valueOf(value);
        message.append(activity.getString(labelId)).append(": ")
                .append(StringUtils.isEmpty(text) ? "-" : text).append('\n');
    }
}
