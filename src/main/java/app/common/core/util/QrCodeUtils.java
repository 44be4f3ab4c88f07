/*
 * Encodes text with ZXing's QRCodeWriter into a bit matrix and copies it pixel by pixel into an
 * ARGB bitmap.
 */
package app.common.core.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * Draws text as a QR code (ZXing), black on white.
 */
public class QrCodeUtils {

    /** A square bitmap of about {@code size} pixels showing {@code text} as a QR code; null when it cannot be encoded. */
    public static Bitmap createQrBitmap(String text, int size) {
        try {
            // MARGIN 1 keeps a quiet zone of one module around the code; the matrix can come out
            // larger than size when the code needs more room than that.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are laid out row by row: in a 200-pixel-wide matrix the module at
                    // x=3, y=2 lands at index 2*200+3=403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil.e("QrCodeUtils", "encode failed: " + e);
            return null;
        }
    }
}
