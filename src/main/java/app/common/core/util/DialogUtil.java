/*
 * Builds alert dialogs for confirmation, login, a trading tip and certificate errors, and shows
 * them all through one helper. That helper skips finishing activities and records the dialog
 * together with its activity. onActivityStart uses the record to close a dialog left on a
 * finishing screen, then forgets it once nothing is showing.
 */
package app.common.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.SslErrorHandler;

import androidx.appcompat.app.AlertDialog;

import com.alpha.exmt.R;
import com.alpha.exmt.activity.BrowserActivity;

import app.callback.ClickCallback;
import app.constants.WebUrls;

/**
 * Plain AlertDialogs of the app (confirm, login, stop-loss/take-profit tip, SSL error); it keeps the last one it showed.
 */
public class DialogUtil {
    /**
     * Only the last shown dialog and its activity are kept; showing another replaces both.
     */
    private static Dialog current;
    private static Activity owner;

    private static void show(Activity activity, AlertDialog dialog) {
        // Showing a dialog on a finishing activity can fail for lack of a window, so such calls
        // are dropped and no callback ever fires.
        if (activity == null || activity.isFinishing()) return;
        current = dialog;
        owner = activity;
        dialog.show();
    }

    /** A started screen closes the dialog left open by a screen that is finishing, so its window does not leak. */
    public static void onActivityStart(Activity activity) {
        // The starting screen's own dialog is left alone; only one from a different, finishing
        // screen is dismissed.
        if (current != null && owner != activity && owner.isFinishing()) {
            current.dismiss();
        }
        // Also clears the record after a normal dismissal, so the finished activity is no longer
        // held.
        if (current != null && !current.isShowing()) {
            current = null;
            owner = null;
        }
    }

    /** Confirm dialog: the confirm button calls {@code callback.onConfirm()}, and closing it in any way {@code onDismiss()}. */
    public static void showConfirmDialog(Activity activity, String title, String message, String confirmText, String cancelText,
                                         final ClickCallback callback) {
        if (activity == null) return;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The button also closes the dialog, so onConfirm runs first and onDismiss
                        // after it; cancel and back lead to onDismiss only.
                        if (callback != null) callback.onConfirm();
                    }
                })
                .setNegativeButton(cancelText, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) callback.onDismiss();
            }
        });
        show(activity, dialog);
    }

    /** Asks the user to log in; the login button opens the login page. */
    public static void showLoginDialog(final Activity activity) {
        if (activity == null) return;
        // Only onConfirm is overridden, so dismissing does nothing beyond closing.
        showConfirmDialog(activity, activity.getString(R.string.gentle_hint), activity.getString(R.string.util_login_hint),
                activity.getString(R.string.util_go_login), activity.getString(R.string.cancel), new ClickCallback() {
                    @Override
                    public void onConfirm() {
                        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("url", WebUrls.LOGIN_URL));
                    }
                });
    }

    /** Explains stop loss and take profit. */
    public static void showHoldTipDialog(Activity activity) {
        if (activity == null) return;
        show(activity, new AlertDialog.Builder(activity)
                .setTitle(R.string.util_hold_tip_title)
                .setMessage(R.string.util_hold_tip)
                .setPositiveButton(R.string.util_i_know, null)
                .create());
    }

    /** Asks whether to go on loading a page whose certificate failed: go on proceeds, anything else cancels. */
    public static void showSslErrorDialog(Activity activity, final SslErrorHandler handler) {
        if (activity == null || activity.isFinishing()) {
            // The handler is cancelled at once rather than left waiting for an answer that can no
            // longer be asked.
            handler.cancel();
            return;
        }
        // A one-element array, because the listeners can capture only effectively final locals; it
        // tells the dismiss listener that proceed already ran.
        final boolean[] proceeded = {false};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.gentle_hint)
                .setMessage(R.string.util_ssl_error)
                .setPositiveButton(R.string.util_go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        proceeded[0] = true;
                        handler.proceed();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Cancel, back or an outside tap all reach here without proceeding, so the load is
                // cancelled exactly once; after go on, the cancel is skipped.
                if (!proceeded[0]) handler.cancel();
            }
        });
        show(activity, dialog);
    }

    public static void handleSslError(Activity activity, SslErrorHandler handler) {
        showSslErrorDialog(activity, handler);
    }
}
