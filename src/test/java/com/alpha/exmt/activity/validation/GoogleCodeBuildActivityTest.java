package com.alpha.exmt.activity.validation;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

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

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoogleCodeBuildActivityTest extends AppTestBase {
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** What the authenticator app shows for a base32 secret now (RFC 6238). */
    public static String totp(String secret) throws Exception {
        ByteBuffer key = ByteBuffer.allocate(secret.length() * 5 / 8);
        long bits = 0;
        int n = 0;
        for (char c : secret.toCharArray()) {
            bits = bits << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            if ((n += 5) >= 8) key.put((byte) (bits >> (n -= 8)));
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.array(), "HmacSHA1"));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
        int off = h[19] & 15;
        return String.format("%06d", (ByteBuffer.wrap(h, off, 4).getInt() & 0x7fffffff) % 1000000);
    }

    private GoogleCodeBuildActivity openFromBridge() {
        BrowserActivity page = (BrowserActivity) host.start(new Intent(app(), BrowserActivity.class).putExtra("url", server.url() + "page/symbols"));
        ((BrowserActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("app")).interfaceJump("GoogleCodeBuildActivity");
        return (GoogleCodeBuildActivity) host.run(1500);
    }

    @Test
    public void bindingShowsSecretAndQrCodeAndBindsWithTheAuthenticatorsCode() throws Exception {
        login("321.t", "321");
        GoogleCodeBuildActivity bind = openFromBridge();
        String secret = bind.coinTokenTextView.getText().toString();
        Bitmap qr = ((BitmapDrawable) bind.zxingImageView.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("otpauth://totp/EXMT:321?secret=" + secret + "&issuer=EXMT", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        bind.copyTextView.performClick();
        assertEquals(secret, ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals(app().getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        bind.findViewById(R.id.rightTitleTv).performClick();
        assertEquals(server.url() + "page/google-guide", shadowOf(bind).getNextStartedActivity().getStringExtra("url"));

        bind.submitButton.performClick();
        GoogleDoValidationActivity check = (GoogleDoValidationActivity) host.run(200);
        assertEquals("bind", check.op);
        check.codeEditText.setText(totp(secret));
        check.submitButton.performClick();
        assertEquals(bind, host.run(1500));
        assertEquals(app().getString(R.string.google_bind_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeAndABoundAccountShowTheServersErrors() throws Exception {
        login("322.t", "322");
        GoogleCodeBuildActivity bind = openFromBridge();
        String secret = bind.coinTokenTextView.getText().toString();
        bind.submitButton.performClick();
        GoogleDoValidationActivity check = (GoogleDoValidationActivity) host.run(200);
        check.codeEditText.setText("12345");
        check.submitButton.performClick();
        assertEquals(app().getString(R.string.google_validation_code_invalid), ShadowToast.getTextOfLatestToast());
        String code = totp(secret);
        check.codeEditText.setText(code.equals("000000") ? "111111" : "000000");
        check.submitButton.performClick();
        host.run(1500);
        assertEquals("谷歌验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(check.submitButton.isEnabled());
        check.codeEditText.setText(code);
        check.submitButton.performClick();
        host.run(1500);
        bind.finish();
        host.run(100);

        bind = openFromBridge();
        assertEquals("已绑定谷歌验证", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已绑定谷歌验证，如需更换请先解绑", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url() + "page/google-guide", shadowOf(bind).getNextStartedActivity().getStringExtra("url"));
        assertFalse(bind.zxingImageView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void longPressSavesTheQrFrameOnceStorageIsAllowed() {
        login("323.t", "323");
        GoogleCodeBuildActivity bind = openFromBridge();
        File png = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/googlecode.png");
        png.delete();
        bind.zxingImageView.performLongClick();
        assertEquals(100, shadowOf(bind).getLastRequestedPermission().requestCode);
        assertFalse(png.exists());
        shadowOf(app()).grantPermissions(STORAGE);
        bind.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(png.length() > 0);
        assertEquals(app().getString(R.string.util_save_success), ShadowToast.getTextOfLatestToast());
    }
}
