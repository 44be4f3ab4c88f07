/*
 * Renders a laid-out view onto a white bitmap, writes it as a PNG into the given folder, and asks
 * the media scanner to index the file. It reports success or failure with a toast and returns the
 * same result.
 */
package app.common.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.view.View;

import com.alpha.exmt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what a view shows as a PNG file, tells the media scanner, and says whether it worked in a toast.
 */
public class QrCodeSaver {

    /** Draws {@code view} into a bitmap and writes it to {@code dirPath}/{@code fileName}; true when the file was written. */
    public static boolean saveViewImage(Context context, View view, String dirPath, String fileName) {
        // An unmeasured view has no size to draw, so this fails before any file work.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            ToastUtils.show(context, context.getString(R.string.util_save_failed));
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Transparent areas of the view come out white in the PNG instead of transparent.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        try {
            // Its result is not checked; a missing folder shows up as an IOException when the
            // stream opens.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            LogUtil.e("QrCodeSaver", "save failed: " + e);
            ToastUtils.show(context, context.getString(R.string.util_save_failed));
            return false;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
        ToastUtils.show(context, context.getString(R.string.util_save_success));
        return true;
    }
}
