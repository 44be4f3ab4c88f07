/*
 * Checks each storage permission against the context and collects those not granted, in
 * write-then-read order.
 */
package app.common.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage permissions that saving a picture needs and that are not granted yet.
 */
public class PermissionUtils {
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static String[] getDeniedPermissions(Context context) {
        List<String> denied = new ArrayList<>();
        for (String p : STORAGE) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        // An empty array means everything is granted, so a caller can request permissions only
        // when the length is above 0.
        return denied.toArray(new String[0]);
    }
}
