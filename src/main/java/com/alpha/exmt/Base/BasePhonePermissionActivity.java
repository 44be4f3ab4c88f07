/*
 * Base of the main screen. It repeats BaseActivity's locale wrapping, push start and analytics
 * calls but has none of its setup hook chain. It registers on EventBus in onCreate only when
 * isMainPage was set beforehand, and onDestroy dismisses the loading dialog and unregisters.
 * requestPhonePermission starts the permission flow; the results pass through EasyPermissions back
 * to this class's PermissionCallbacks, which here only log. The status bar height is handed to the
 * abstract onStatusBarHeightCallback once per creation, after onCreate has finished.
 */
package com.alpha.exmt.Base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alpha.exmt.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.common.core.util.AppUtils;
import app.common.core.util.LogUtil;
import app.common.core.util.locale.LocaleWrapper;
import app.config.util.AccountManager;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the main screen: locale-wrapped context, analytics and push start, the phone permission
 * request, a loading dialog, and EventBus registration of the main page. It stands beside
 * BaseActivity because the main screen keeps its own private initData.
 */
public abstract class BasePhonePermissionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public static final String TAG = "BasePhonePermission";
    /**
     * The request code travels through EasyPermissions, so results of the phone request can be
     * told apart from the storage code used elsewhere.
     */
    public static final int REQUEST_CODE_PHONE = 2002;

    /**
     * Set before super.onCreate by the main screen, which then listens to app-wide events on
     * EventBus from onCreate to onDestroy.
     */
    public boolean isMainPage = false;
    public Dialog loadingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // Registers right after super.onCreate, before the subclass's own onCreate code runs. The
        // isRegistered check stops a second registration from throwing.
        if (isMainPage && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Hands the status bar height to the screen once its content is set up.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, so the subclass's onCreate has already set its content
        // when the height arrives.
        onStatusBarHeightCallback(AppUtils.getStatusBarHeight(this));
    }

    public abstract void onStatusBarHeightCallback(int statusBarHeight);

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed directly, without posting, because onDestroy already runs on the UI thread.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The check uses isRegistered rather than isMainPage, so a subclass that registered itself
        // is also unregistered here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Asks for the phone permission unless it is granted already.
     */
    public void requestPhonePermission() {
        // When the permission is already granted, nothing is asked and no callback fires.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            // The answer returns through onRequestPermissionsResult below, which leads to
            // onPermissionsGranted or onPermissionsDenied with this request code.
            EasyPermissions.requestPermissions(this, getString(R.string.phone_permission_rationale),
                    REQUEST_CODE_PHONE, Manifest.permission.READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this as the receiver makes EasyPermissions call this class's
        // PermissionCallbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only logs, whatever the request code; a subclass overrides this to act on the grant.
        LogUtil.debug(TAG, "permissions granted " + perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtil.debug(TAG, "permissions denied " + perms);
    }

    public Activity getActivity() {
        return this;
    }

    public boolean isLoggedIn() {
        return AccountManager.getInstance(getApplicationContext()).isLoggedIn();
    }

    public boolean isUserLogin() {
        // Gives the same answer as isLoggedIn.
        return isLoggedIn();
    }

    /**
     * Shows the loading dialog with a message; may be called from any thread.
     */
    public void showLoading(final String message, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The shared static builder reuses the stored dialog and shows nothing if the
                // screen is finishing. The message and the cancelable flag are applied again on
                // each call.
                loadingDialog = BaseActivity.showLoadingDialog(BasePhonePermissionActivity.this, loadingDialog, message, cancelable);
            }
        });
    }

    /**
     * Hides the loading dialog; may be called from any thread.
     */
    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog was built or it is already hidden.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
