/*
 * Base screen that wraps the context in the app locale, reports resume and pause to analytics, and
 * drives a fixed chain of setup hooks from onCreate that subclasses override one at a time. After
 * the hooks run, it registers the screen on EventBus only when some class below BaseActivity
 * declares a @Subscribe method; onDestroy hides the loading dialog and unregisters. One loading
 * dialog per screen is shared by showLoading, hideLoading and dismissLoading, and it is built by
 * the static showLoadingDialog, which fragments and the phone-permission base also call. The title
 * bar helpers look views up by fixed ids and do nothing on layouts that lack them.
 */
package com.alpha.exmt.Base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alpha.exmt.R;
import com.alpha.exmt.activity.BrowserActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import app.callback.ClickCallback;
import app.common.core.util.LogUtil;
import app.common.core.util.ToastUtils;
import app.common.core.util.locale.LocaleWrapper;
import app.config.util.AccountManager;
import app.constants.WebUrls;
import app.display.statusbar.StatusBarHelper;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens: locale-wrapped context, analytics and push start, the setup hooks run
 * by onCreate, the title bar helpers, one loading dialog and EventBus registration.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";

    /**
     * Set to this at the start of onCreate and null before that.
     */
    public Context context;
    /**
     * Fetched in onCreate. hideKeyboard checks it for null because it is unset before then.
     */
    public InputMethodManager inputMethodManager;
    /**
     * Built on the first showLoading and reused afterwards. It is read and written only inside
     * Runnables posted to the UI thread.
     */
    public Dialog loadingDialog;
    /**
     * Set before super.initView() by screens that style the status bar themselves; otherwise
     * initView gives it the app colour.
     */
    public boolean customStatusBar = false;
    /**
     * Whether onCreate registers a screen that declares @Subscribe methods. The web screens turn it
     * off and register with setEventBusEnabled once their page exists.
     */
    boolean autoRegisterEventBus = true;
    private boolean pageVisible = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every screen's resources come from the context that LocaleWrapper.wrap returns, because
        // the wrapping happens before onCreate.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Runs the hooks in this order: initContentView, bindViews, initPullRecycler, initView,
     * initListeners, initData; then registers the screen on EventBus if it subscribes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the hooks below run, so every hook can use context.
        context = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reported on every screen creation, before any setup hook runs.
        PushAgent.getInstance(this).onAppStart();
        initContentView();
        bindViews();
        initPullRecycler();
        initView();
        initListeners();
        initData();
        // Registration comes last, so subscribers get events only after the hooks have built the
        // views and data. EventBus.register throws for a class with no @Subscribe methods, and the
        // reflection check keeps such screens from registering.
        if (autoRegisterEventBus && declaresSubscribers()) {
            setEventBusEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageVisible = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageVisible = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // onDestroy runs on the UI thread, so runOnUiThread inside hideLoading dismisses the
        // dialog at once, before super.onDestroy.
        hideLoading();
        // setEventBusEnabled checks isRegistered first, so this call also covers screens that
        // never registered.
        setEventBusEnabled(false);
        super.onDestroy();
    }

    /**
     * Hands permission results to EasyPermissions, which calls back subclasses that implement its
     * PermissionCallbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Sets the content view; by default that is the layout of initLayout.
     */
    public void initContentView() {
        // A subclass that builds its content another way overrides this method instead of
        // initLayout. bindViews runs right after it, so the views must exist by the end of this
        // call.
        initLayout();
    }

    public void initLayout() {
    }

    /**
     * Looks up the views of the content; by default through initViews.
     */
    public void bindViews() {
        initViews();
    }

    void initViews() {
    }

    public void initPullRecycler() {
    }

    /**
     * A subclass that overrides initView keeps the app-colour status bar only if it calls super.
     */
    public void initView() {
        if (!customStatusBar) {
            StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.CL_APP_MAIN));
        }
    }

    public void initListeners() {
    }

    public void initData() {
    }

    /**
     * Receives a push message while this screen is in front.
     */
    public void onMessage(Intent intent) {
        // Only logs; screens that react to pushes override this method.
        LogUtil.debug(TAG, "onMessage " + getClass().getSimpleName());
    }

    /**
     * Tells the user that a socket of this screen is connecting again; may be called from any
     * thread.
     */
    public void onSocketReconnect() {
        // Posting keeps the toast on the UI thread, whatever thread reports the reconnect.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BaseActivity.this, getString(R.string.connecting));
            }
        });
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isPageVisible() {
        return pageVisible;
    }

    public boolean isLoggedIn() {
        // Asks the account manager built on the application context, so every screen gets the same
        // answer.
        return AccountManager.getInstance(getApplicationContext()).isLoggedIn();
    }

    /**
     * Returns true when logged in; otherwise opens the login page and returns false.
     */
    public boolean checkLogin() {
        if (isLoggedIn()) {
            return true;
        }
        // The login page opens in BrowserActivity on top of this screen. A false return tells the
        // caller to stop its action, because the user is not logged in yet.
        startActivity(new Intent(this, BrowserActivity.class).putExtra("url", WebUrls.LOGIN_URL));
        return false;
    }

    /**
     * True when finishing this screen would leave the app, so the main screen has to be opened.
     */
    public boolean shouldOpenMain() {
        // isTaskRoot is true when no other activity of this task lies below this one.
        return isTaskRoot();
    }

    /**
     * Registers this screen on EventBus, or unregisters it.
     */
    public void setEventBusEnabled(boolean enabled) {
        EventBus bus = EventBus.getDefault();
        // Both branches test isRegistered, so enabling twice or disabling twice does nothing
        // instead of raising an EventBus error.
        if (enabled && !bus.isRegistered(this)) {
            bus.register(this);
        } else if (!enabled && bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    private boolean declaresSubscribers() {
        // Walks from the runtime class up to BaseActivity and stops before it, so only subclass
        // methods count; getDeclaredMethods also sees private ones. For example, a screen two
        // levels below BaseActivity whose only @Subscribe method sits in its parent is found on
        // the second pass.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null && inputMethodManager != null) {
            // HIDE_NOT_ALWAYS leaves open a keyboard that was forced open.
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Lets the content draw under a transparent status bar with dark icons.
     */
    public void setImmersive() {
        StatusBarHelper.setImmersive(this, true);
    }

    /**
     * Hook for screens that decide from their layout whether to go immersive; by default they do.
     */
    public void initImmersive() {
        setImmersive();
    }

    // ------------------------------------------------------------------ loading

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the first call this always stores the same dialog again. A finishing
                // screen gets the dialog built but not shown.
                loadingDialog = showLoadingDialog(BaseActivity.this, loadingDialog, null, true);
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes a repeated hide, or a hide before any show, do
                // nothing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void dismissLoading() {
        hideLoading();
    }

    /**
     * Shows the loading dialog of a screen, building it on first use, and returns it to be kept.
     * Must run on the UI thread; a finishing activity shows nothing.
     */
    public static Dialog showLoadingDialog(Activity activity, Dialog dialog, String message, boolean cancelable) {
        // Only a null dialog is built here, so a caller's stored instance keeps its window and
        // style across calls. The cancelable flag and the message are applied again on every call.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.loading_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setCancelable(cancelable);
        // findViewById on a dialog needs its content to be set; setContentView does that for every
        // dialog built in the branch above.
        TextView messageView = dialog.findViewById(R.id.contentTv);
        if (messageView != null) {
            messageView.setText(message);
            // A null or empty message hides the text view. For example, showLoading passes null,
            // so its dialog shows no text.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        // Nothing is shown on a finishing activity, but the unshown dialog is still returned so
        // that the caller can keep it.
        if (!dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    // ------------------------------------------------------------------ title bar

    public void setTitleText(String title) {
        TextView titleView = findViewById(R.id.tv_title);
        // A null or empty title leaves the current text in place instead of clearing it.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setPageTitle(String title) {
        setTitleText(title);
    }

    /**
     * Shows the back arrow, which acts as the back key.
     */
    public void setBackVisible(boolean visible) {
        View back = findViewById(R.id.iv_back);
        if (back == null) {
            return;
        }
        back.setVisibility(visible ? View.VISIBLE : View.GONE);
        // When the arrow is hidden, its listener is removed as well.
        back.setOnClickListener(visible ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        } : null);
    }

    /**
     * The close button of the title bar (tv_cancel).
     */
    public void setCloseVisible(boolean visible) {
        View close = findViewById(R.id.tv_cancel);
        if (close != null) {
            close.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the close button; a tap calls callback.onClick().
     */
    public void setCloseButton(boolean visible, final ClickCallback callback) {
        // setCloseButton and setBackClickCallback bind the same tv_cancel view and differ only in
        // which callback method a tap calls. Whichever of them is called last decides the
        // listener.
        bindTitleButton(R.id.tv_cancel, visible, callback == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
    }

    /**
     * Shows or hides the close button; a tap calls callback.onBackClick().
     */
    public void setBackClickCallback(boolean visible, final ClickCallback callback) {
        bindTitleButton(R.id.tv_cancel, visible, callback == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackClick();
            }
        });
    }

    public void setRightIconVisible(boolean visible) {
        ImageView rightIcon = findViewById(R.id.rightIv);
        if (rightIcon != null) {
            rightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The text button at the right of the title bar; a tap calls callback.onBackClick().
     */
    public void setRightButton(boolean visible, String text, final ClickCallback callback) {
        // Passes 0 for both colour and icon, so the text keeps its current colour and any left
        // icon is removed.
        setRightText(visible, text, 0, 0, callback == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackClick();
            }
        });
    }

    /**
     * The text button at the right of the title bar; a tap calls callback.onClick().
     */
    public void setRightTextButton(boolean visible, String text, ClickCallback callback) {
        // A hidden button is passed on as null text, and setRightAction turns null text into
        // visible false.
        setRightAction(visible ? text : null, 0, 0, callback);
    }

    /**
     * Shows the right text button with a text colour and a left icon (0 for none); an empty text
     * hides it. A tap calls callback.onClick().
     */
    public void setRightAction(String text, int colorRes, int iconRes, final ClickCallback callback) {
        // Visibility depends only on the text: an empty text hides the button and drops its
        // listener, whatever the colour and icon.
        setRightText(!TextUtils.isEmpty(text), text, colorRes, iconRes, callback == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
    }

    /**
     * Does its view work on the UI thread, so a page's bridge call may set it from its own thread.
     */
    private void setRightText(final boolean visible, final String text, final int colorRes, final int iconRes, final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView right = findViewById(R.id.rightTitleTv);
                if (right == null) {
                    return;
                }
                if (visible) {
                    right.setText(text);
                    // A colour of 0 keeps the current colour instead of looking up a resource.
                    if (colorRes != 0) {
                        right.setTextColor(ContextCompat.getColor(BaseActivity.this, colorRes));
                    }
                    // This call also runs with iconRes 0, which removes any icon left from an
                    // earlier call.
                    right.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                }
                // Visibility and listener are applied even when the button is hidden, so a hidden
                // button always loses its listener.
                bindTitleButton(R.id.rightTitleTv, visible, listener);
            }
        });
    }

    private void bindTitleButton(int viewId, boolean visible, View.OnClickListener listener) {
        View button = findViewById(viewId);
        if (button == null) {
            return;
        }
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        // A hidden button gets a null listener, and a visible button whose callback was null ends
        // up with no listener either.
        button.setOnClickListener(visible ? listener : null);
    }
}
