/*
 * Builds a Dialog from dialog_update. On the update tap it enqueues the package download and
 * stores the download id in SpUtil under SP_DOWNLOAD_ID. An optional update dismisses after a
 * successful enqueue. A forced one cannot be cancelled, hides the later button, and stays up with
 * its update button disabled. The callback runs only after an enqueue succeeds.
 */
package app.config.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alpha.exmt.R;

import app.callback.ClickCallback;
import app.common.core.util.LogUtil;
import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;

/** The new-version dialog, optional or forced, whose update downloads the package through DownloadManager. */
public class UpdateDialog
{
    public static final String TAG = "UpdateDialog";

    /** Where the id of the update download is kept for ApkInstallReceiver. */
    public static final String SP_DOWNLOAD_ID = "update_apk_download_id";

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public Dialog dialog;

    public Button updateButton;

    public Button laterButton;

    /**
     * Holds the last enqueued download id. It is -1 before any tap and after a failed enqueue.
     */
    public long downloadId = -1;

    public void show(final Activity activity, final boolean forceUpdate, String updateTitle, final String downloadUrl,
            final ClickCallback callback)
    {
        // For a missing or finishing screen nothing is built, and the fields keep their earlier
        // values.
        if (activity == null || activity.isFinishing())
        {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_update);
        // Back cancels only an optional update; a tap outside never closes either kind.
        dialog.setCancelable(!forceUpdate);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.updateContentTv)).setText(
                StringUtils.isNotEmpty(updateTitle) ? updateTitle : activity.getString(R.string.update_default_content));
        updateButton = dialog.findViewById(R.id.updateNowBtn);
        laterButton = dialog.findViewById(R.id.updateLaterBtn);
        laterButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        laterButton.setOnClickListener(v -> dialog.dismiss());
        updateButton.setOnClickListener(v -> {
            // On failure the dialog stays open and the button stays enabled, so the user can tap
            // again.
            downloadId = download(activity, downloadUrl);
            if (downloadId < 0)
            {
                ToastUtils.show(activity, activity.getString(R.string.update_download_fail));
                return;
            }
            ToastUtils.show(activity, activity.getString(R.string.update_downloading));
            if (forceUpdate)
            {
                // A forced update keeps the dialog; the app is not to be used before it is installed.
                updateButton.setEnabled(false);
                updateButton.setText(R.string.update_downloading);
            }
            else
            {
                dialog.dismiss();
            }
            if (callback != null)
            {
                callback.onConfirm();
            }
        });
        dialog.show();
    }

    /** Enqueues the download of the package; its id, or -1 when it cannot be started. */
    public static long download(Context context, String downloadUrl)
    {
        try
        {
            // Uri.parse throws on a null URL, and DownloadManager.Request rejects schemes other
            // than HTTP and HTTPS. Both land in the catch and give -1.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setTitle(context.getString(R.string.app_name));
            request.setMimeType(APK_MIME_TYPE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Uses a fixed file name, update.apk, in the app-specific external Downloads
            // directory.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = manager.enqueue(request);
            // The id is stored before returning, so a newer download replaces the id saved by an
            // earlier one.
            SpUtil.put(context, SP_DOWNLOAD_ID, id);
            LogUtil.d(TAG, "download " + id + "->" + downloadUrl);
            return id;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }
}
