package com.alpha.exmt.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alpha.exmt.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class ZXingActivityTest extends AppTestBase {
    @Test
    public void scannerOpensFromTheBridgeAndTakesPermissionResults() {
        BrowserActivity page = (BrowserActivity) host.start(new Intent(app(), BrowserActivity.class).putExtra("url", server.url() + "page/symbols"));
        ((BrowserActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("app")).interfaceJump("ZXingActivity");
        ZXingActivity scan = (ZXingActivity) host.run(200);
        String[] camera = {Manifest.permission.CAMERA};
        scan.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        scan.onRequestPermissionsResult(2, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSame(scan, host.run(100));
        assertFalse(scan.isFinishing());
    }
}
