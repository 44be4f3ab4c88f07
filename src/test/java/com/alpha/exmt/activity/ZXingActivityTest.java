/*
 * Opens the scanner through the browser page's "app" bridge, then delivers a denied camera result
 * (-1) for request code 1 and checks that the scanner is still in front afterwards.
 */
package com.alpha.exmt.activity;

import android.content.Intent;

import com.alpha.exmt.AppTestBase;

import org.junit.Test;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ZXingActivityTest extends AppTestBase {
    @Test
    public void opensFromTheBridgeAndTakesAPermissionResult() {
        BrowserActivity page = (BrowserActivity) host.start(new Intent(app(), BrowserActivity.class).putExtra("url", server.url()));
        ((BrowserActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("app")).interfaceJump("ZXingActivity");
        ZXingActivity scan = (ZXingActivity) host.run(200);
        scan.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{-1});
        assertSame(scan, host.run(100));
    }
}
