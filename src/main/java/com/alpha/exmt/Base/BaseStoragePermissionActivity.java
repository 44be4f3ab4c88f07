/*
 * Extends BaseActivity with a storage permission state that is mirrored into three public flags,
 * which always hold the same value. The state is read from EasyPermissions in onCreate and updated
 * by the grant and deny callbacks. requestStoragePermission either reports an existing grant at
 * once through onStoragePermissionGranted or starts the system request; the answer comes back
 * through BaseActivity's forwarding to this class's callbacks. The instance initializer turns off
 * BaseActivity's automatic EventBus registration, so subclasses call setEventBusEnabled
 * themselves.
 */
package com.alpha.exmt.Base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alpha.exmt.R;
import com.alpha.exmt.activity.BrowserActivity;

import java.util.List;

import app.common.core.util.LogUtil;
import app.constants.WebUrls;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the screens that save or share pictures: it knows whether the storage permission is
 * granted and asks for it through EasyPermissions.
 */
public abstract class BaseStoragePermissionActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    public static final String TAG = "BaseStoragePermission";
    public static final int REQUEST_CODE_STORAGE = 2001;
    /**
     * hasPermissions requires every entry to be granted, so a single missing one counts as not
     * granted.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public Context mContext;
    /**
     * The storage permission state; the web screens read it under these three names.
     */
    public boolean storagePermissionGranted = false;
    public boolean hasStoragePermission = false;
    public boolean permissionGranted = false;
    /**
     * When set, checkPermissions asks at once for a storage permission that is missing, instead of
     * only reading the state.
     */
    public boolean checkAllPermissions = false;

    {
        // The web screens register on EventBus themselves once their page exists.
        autoRegisterEventBus = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs after BaseActivity.onCreate has finished every setup hook, so a subclass that sets
        // checkAllPermissions inside one of those hooks gets the request at once.
        checkPermissions();
    }

    /**
     * Reads whether storage is granted, and asks for it when checkAllPermissions is set.
     */
    public void checkPermissions() {
        // All three flags are written together, so they always agree.
        setStorageGranted(EasyPermissions.hasPermissions(this, STORAGE_PERMISSIONS));
        if (!storagePermissionGranted && checkAllPermissions) {
            requestStoragePermission();
        }
    }

    /**
     * Calls onStoragePermissionGranted when storage is already granted, otherwise asks for it.
     */
    public void requestStoragePermission() {
        if (EasyPermissions.hasPermissions(this, STORAGE_PERMISSIONS)) {
            onStoragePermissionGranted();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.storage_permission_rationale),
                    REQUEST_CODE_STORAGE, STORAGE_PERMISSIONS);
        }
    }

    public void onStoragePermissionGranted() {
        LogUtil.debug(TAG, "onStoragePermissionGranted");
        setStorageGranted(true);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Both permissions are checked again here, so the flags are set only when both are held,
        // whatever was listed in perms.
        if (requestCode == REQUEST_CODE_STORAGE && EasyPermissions.hasPermissions(this, STORAGE_PERMISSIONS)) {
            onStoragePermissionGranted();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_CODE_STORAGE) {
            LogUtil.debug(TAG, "storage permission denied " + perms);
            // A denial of either permission clears all three flags.
            setStorageGranted(false);
        }
    }

    /**
     * Opens the identity verification page, after the login when logged out.
     */
    public void startIdentityAuth() {
        // When the user is logged out, checkLogin has already opened the login page and the
        // verification page is not opened.
        if (checkLogin()) {
            // The page address joins the web base, the identityAuth path and the parameter that
            // hides the title bar.
            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("url", WebUrls.WEB_BASE_URL + "identityAuth?" + WebUrls.HIDE_TITLE_BAR_PARAM));
        }
    }

    private void setStorageGranted(boolean granted) {
        storagePermissionGranted = granted;
        hasStoragePermission = granted;
        permissionGranted = granted;
    }
}
