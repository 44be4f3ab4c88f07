/*
 * Reacts only to the download-complete broadcast whose id matches the one UpdateDialog stored. It
 * clears that id, asks DownloadManager for the download's status, and opens the downloaded file
 * with the package MIME type when the download succeeded. A failed or vanished download ends with
 * only a log line.
 */
package com.alpha.exmt.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.common.core.util.LogUtil;
import app.common.core.util.SpUtil;
import app.config.view.dialog.UpdateDialog;

/** When the update download of UpdateDialog has finished, starts the install of the package. */
public class ApkInstallReceiver extends BroadcastReceiver
{
    public static final String TAG = "ApkInstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
        {
            return;
        }
        // The id is -1 when the extra is missing. Since a stored -1 means no pending download,
        // every id then fails the match and nothing happens.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id < 0 || id != SpUtil.getValue(context, UpdateDialog.SP_DOWNLOAD_ID, -1L))
        {
            return;
        }
        // The manifest's receiver and the one TabMainActivity registers both get the broadcast:
        // the first to handle the id forgets it, so one finished download starts one install.
        SpUtil.put(context, UpdateDialog.SP_DOWNLOAD_ID, -1L);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        int status = -1;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id)))
        {
            if (cursor != null && cursor.moveToFirst())
            {
                // getColumnIndexOrThrow throws if the column is absent, instead of reading index
                // -1.
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        }
        LogUtil.d(TAG, "download " + id + " status->" + status);
        // Only a successful download yields a URI; pending, paused or failed statuses, and a
        // missing row, leave apk null.
        Uri apk = status == DownloadManager.STATUS_SUCCESSFUL ? manager.getUriForDownloadedFile(id) : null;
        if (apk == null)
        {
            return;
        }
        // NEW_TASK is required because a receiver's context is not an activity, and the read grant
        // lets the installer open the content URI.
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apk, UpdateDialog.APK_MIME_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
