/*
 * Tests binding an authenticator. The screen opened through the browser bridge shows a secret, a
 * QR code that decodes to an otpauth URI carrying it, a copy button and a guide link. Submitting
 * opens GoogleDoValidationActivity, which rejects a wrong code and accepts the current TOTP code
 * computed below before returning to the bind screen. A second opening shows the server's
 * already-bound error dialog. A long press saves the QR code once storage permission is granted.
 */
package com.alpha.exmt.activity.validation;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;
import com.alpha.exmt.activity.BrowserActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.alpha.exmt.AppHost.texts;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GoogleCodeBuildActivityTest extends AppTestBase {
    /** The authenticator's code for a base32 secret now (RFC 6238). */
    static String totp(String secret) throws Exception {
        // Each base32 character carries 5 bits, so 32 characters make 20 key bytes and 16 make 10.
        ByteBuffer key = ByteBuffer.allocate(secret.length() * 5 / 8);
        long bits = 0;
        int n = 0;
        for (char c : secret.toCharArray()) {
            // Appends the character's 5-bit index in the alphabet.
            bits = bits << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            // Once 8 or more bits are pending, the top 8 are written and the rest are kept. Older
            // high bits that run past the long are harmless, because the byte cast reads only the
            // low 8 bits of the shifted value.
            if ((n += 5) >= 8) key.put((byte) (bits >> (n -= 8)));
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.array(), "HmacSHA1"));
        // The counter counts 30-second steps since the epoch and is written as 8 big-endian bytes,
        // ByteBuffer's default order.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
        // Dynamic truncation takes the offset from the low 4 bits of the last of SHA-1's 20 bytes,
        // reads 4 bytes there and clears the sign bit. It keeps the value mod 1000000 and pads it
        // to 6 digits, so 42 becomes "000042".
        return String.format("%06d", (ByteBuffer.wrap(h, h[19] & 15, 4).getInt() & 0x7fffffff) % 1000000);
    }

    private GoogleCodeBuildActivity openFromBridge() {
        // The bridge is the browser page's "app" interface, and the 1500 ms wait covers the secret
        // request.
        BrowserActivity page = (BrowserActivity) host.start(new Intent(app(), BrowserActivity.class).putExtra("url", server.url()));
        ((BrowserActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("app")).interfaceJump("GoogleCodeBuildActivity");
        return (GoogleCodeBuildActivity) host.run(1500);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsSecretAndQrCodeAndBindsWithTheCode() throws Exception {
        login("321.t", "321");
        GoogleCodeBuildActivity bind = openFromBridge();
        String secret = bind.coinTokenTextView.getText().toString();
        // Reads the QR bitmap's pixels and decodes them with the ZXing reader, so the URI checked
        // is what the image really encodes.
        Bitmap qr = ((BitmapDrawable) bind.zxingImageView.getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals("otpauth://totp/EXMT:321?secret=" + secret + "&issuer=EXMT", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());

        bind.copyTextView.performClick();
        assertEquals(secret, app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(app().getString(R.string.copy_success), toast());
        bind.findViewById(R.id.rightTitleTv).performClick();
        assertEquals(server.url() + "page/google-guide", shadowOf(bind).getNextStartedActivity().getStringExtra("url"));

        bind.submitButton.performClick();
        GoogleDoValidationActivity check = (GoogleDoValidationActivity) host.run(200);
        assertEquals("bind", check.op);
        String code = totp(secret);
        // Picks a code that is sure to differ from the right one.
        check.codeEditText.setText(code.equals("000000") ? "111111" : "000000");
        check.submitButton.performClick();
        host.run(1000);
        assertEquals("谷歌验证码错误", toast());
        check.codeEditText.setText(code);
        check.submitButton.performClick();
        // A correct code closes the check screen and returns to the same bind instance.
        assertSame(bind, host.run(1000));
        assertEquals(app().getString(R.string.google_bind_success), toast());

        // The server now refuses a second bind. Its error code and message appear in a dialog
        // whose positive button opens the guide page.
        bind = openFromBridge(); // bound now: the server's error and its code dialog
        assertEquals("已绑定谷歌验证", toast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("错误码：13009", "已绑定谷歌验证，如需更换请先解绑", "我知道了", "查看详情"), texts(dialog.getWindow().getDecorView()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(server.url() + "page/google-guide", host.run(100).getIntent().getStringExtra("url"));
    }

    @Test
    public void longPressSavesTheQrCodeOnceAllowed() {
        login("323.t", "323");
        GoogleCodeBuildActivity bind = openFromBridge();
        File png = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/googlecode.png");
        // Deleting the file first makes the existence checks reflect only this run.
        png.delete();
        bind.zxingImageView.performLongClick();
        // The long press requests permission with code 100 and saves nothing until the grant
        // arrives. A result of 0 for both permissions then writes the PNG.
        assertEquals(100, shadowOf(bind).getLastRequestedPermission().requestCode);
        assertFalse(png.exists());
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        bind.onRequestPermissionsResult(100, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, new int[]{0, 0});
        assertTrue(png.length() > 0);
        assertEquals(app().getString(R.string.util_save_success), toast());
    }
}
