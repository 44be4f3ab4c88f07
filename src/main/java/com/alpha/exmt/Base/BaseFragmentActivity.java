/*
 * Serves as the common base for portrait screens: it wraps the base context with a locale, sets
 * the status bar color, then calls initView, initData and registerEventBus in that order from
 * onCreate. Subclasses fill in the empty initView and initData hooks and find title bar helpers
 * that look up fixed ids (iv_back, tv_cancel, tv_title, lineView) in their own layouts. One lazily
 * built loading dialog and its view are shared by showLoading, showLoadingWithMessage and
 * hideLoading and are torn down in onDestroy. onDestroy also releases helper and unregisters from
 * EventBus under the same flag that gated registration.
 */
package com.alpha.exmt.Base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.dao.AppCache;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import app.config.net.ws.LifecycleHelper;
import app.common.core.util.AppUtils;
import app.common.core.util.DialogUtil;
import app.common.core.util.LogUtil;
import app.common.core.util.StringUtils;
import app.callback.ClickCallback;
import app.common.core.util.locale.LocaleWrapper;
import app.display.statusbar.StatusBarHelper;
import app.constants.Extras;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragmentActivity extends AppCompatActivity {
    /**
     * Created on the first show call and reused after that, so only one loading dialog exists per
     * activity until onDestroy clears it.
     */
    public Dialog loadingDialog = null;
    public View loadingView = null;
    public TextView titleView;
    public ImageView imageView;
    public LifecycleHelper helper;
    public InputMethodManager inputMethodManager;

    public static final String TAG = "BaseFragmentActivity";
    /**
     * Must be true before registerEventBus runs in onCreate, so a subclass sets it before calling
     * super.onCreate; onDestroy reads the same flag, so register and unregister stay paired.
     */
    public boolean eventBusEnabled = false;

    @Override
    public void attachBaseContext(Context newBase) {
        LogUtil.debug(TAG,"attachBaseContext");
        // The context is wrapped before it reaches super, so resources resolved through this
        // activity use the locale that LocaleWrapper chooses.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The typed getSystemService overload only exists from API 23; older devices use the
            // string service name and a cast.
            inputMethodManager = getSystemService(InputMethodManager.class);
        } else {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        StatusBarHelper.setColor(this, getResources().getColor(R.color.CL_APP_MAIN));
        PushAgent.getInstance(this).onAppStart();
        // initView runs before initData so data loading can fill views that already exist, and
        // EventBus registration comes last so no event is delivered to half-built views.
        initView();
        initData();
        registerEventBus();
    }

    /**
     * 初始化状态栏
     *
     * @param settranslucentStatus 是否透明状态栏
     */
    public void initStatusBar(boolean settranslucentStatus) {
        // Reuses an existing statusBarSpaceLl spacer; otherwise inserts one at index 0 of the
        // content's first child, which must be a LinearLayout, or the method logs that child's
        // class and returns without changes.
        LinearLayout statusBarSpaceView = findViewById(R.id.statusBarSpaceLl);
        if (statusBarSpaceView == null) {
            ViewGroup rootView = findViewById(android.R.id.content);
            if (rootView == null) {
                return;
            }
            View childView = null;
            if (rootView.getChildCount() > 0) {
                childView = rootView.getChildAt(0);
            } else {
                return;
            }
            if (childView instanceof LinearLayout) {
                LinearLayout rootLl = (LinearLayout) childView;
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // Inflated with no parent; addView on the LinearLayout then supplies
                // LinearLayout.LayoutParams, which the cast in the API 19 branch below relies on.
                statusBarSpaceView = (LinearLayout) layoutInflater.inflate(R.layout.layout_status_bar_space, null);
                rootLl.addView(statusBarSpaceView, 0);
            } else {
                LogUtil.warn(TAG, "rootView\u7684\u7c7b\u578b\u662f->" + childView.getClass().getCanonicalName());
                return;
            }
        }
        // From API 19 the spacer's height is set to the measured status bar height, so content
        // below it starts just under a bar that may be translucent; the view is looked up again
        // because it may have been inserted just above.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarSpaceView = findViewById(R.id.statusBarSpaceLl);
            statusBarSpaceView.setVisibility(View.GONE);
            int statusHeight = AppUtils.getStatusBarHeight(this);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarSpaceView.getLayoutParams();
            params.height = statusHeight;
            statusBarSpaceView.setLayoutParams(params);
        }
        // The spacer is always shown and painted in the main app color, whether or not the bar is
        // then made transparent.
        statusBarSpaceView.setVisibility(View.VISIBLE);
        statusBarSpaceView.setBackgroundResource(R.color.CL_APP_MAIN);
        if (settranslucentStatus) {
            StatusBarHelper.setTransparent(getActivity(), false);
        }
    }

    /**
     * 显示或影藏title底部线条
     */
    public void setLineViewVisible(boolean visible) {
        // A layout without lineView is skipped silently, so screens without a title divider can
        // still call this.
        if (findViewById(R.id.lineView) == null) {
            return;
        }
        if (visible) {
            findViewById(R.id.lineView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lineView).setVisibility(View.GONE);
        }
    }

    public void setBackButtonVisible(boolean visible) {
        if (visible) {
            // iv_back must exist in the layout; unlike setLineViewVisible there is no null check.
            findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When this activity is the only one in its task, going back would leave the
                    // app, so the main tab screen is started first and this one is finished.
                    if (isTaskRoot()) {
                        startActivity(new Intent(getActivity(), TabMainActivity.class));
                        finish();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            findViewById(R.id.iv_back).setVisibility(View.GONE);
        }
    }

    /**
     * 取消button
     */
    public void setCancelVisible(boolean visible) {
        // tv_cancel must exist in the layout; a missing view throws here.
        LogUtil.debug(TAG, "setRightTextCancelVisible " + visible);
        if (visible) {
            findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        }
    }

    /**
     * 关闭loading
     */
    public void hideLoading(){
        try{
            // Posting to the UI thread lets network or worker callbacks call this; the null and
            // isShowing check runs later, inside the Runnable, against the dialog as it is then.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示loading
     *
     * @param cancelable 是否可点击取消
     */
    public void showLoading(final boolean cancelable){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cancelable flag only takes effect on the first call: later calls reuse the
                // existing dialog and its style, whatever they pass.
                if(loadingDialog == null){
                    if(cancelable){
                        loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);
                    }else{
                        loadingDialog = new Dialog(getActivity());
                    }
                    loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading,null);
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(loadingView);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                // Calling twice in a row shows the dialog once rather than stacking windows.
                if(loadingDialog.isShowing()){
                    return;
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * 显示带文字非能点掉的loading
     */
    public void showLoadingWithMessage(String message, final boolean cancelable){
        // Runs on the caller's thread, unlike showLoading, so it must be called from the UI
        // thread; the dialog it builds is the same shared instance.
        if(loadingDialog == null){
            if(cancelable){
                loadingDialog = new Dialog(this, R.style.loading_dialog);
            }else{
                loadingDialog = new Dialog(this);
            }
            loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_loading,null);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(loadingView);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // When the dialog is already up, the new message is ignored and the old text stays.
        if(loadingDialog.isShowing()){
            return;
        }
        if(loadingView != null){
            // contentTv keeps this text, so a later showLoading on the same dialog shows the last
            // message set here.
            TextView msgTv = loadingView.findViewById(R.id.contentTv);
            msgTv.setText(message);
        }
        loadingDialog.show();
    }

    @Override
    public void onBackPressed() {
        // At the root of the task the main tab screen is started instead of the default back
        // handling; this activity is not finished here.
        if (isTaskRoot()) {
            startActivity(new Intent(getActivity(), TabMainActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 设置内容页
     */
    public abstract void setContentLayout(int resId);

    @Override
    public void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before the references are dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingView = null;
        loadingDialog = null;
        // isChangingConfigurations separates a real exit from a recreate; only the real exit
        // removes the task from the recents list (API 21+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isChangingConfigurations()) {
            finishAndRemoveTask();
        }

        super.onDestroy();
        if (helper != null) {
            helper.release();
            helper = null;
        }

        // Unregisters only when registerEventBus registered, which avoids unregistering a
        // subscriber EventBus never saw.
        if (eventBusEnabled) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics agent tracks screen time as a pause/resume pair, so both overrides must
        // call it.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogUtil.onActivityStart(getActivity());
    }

    /**
     * Lets anonymous listeners and shared helpers pass the activity as a context without writing
     * BaseFragmentActivity.this.
     */
    public Activity getActivity() {
        return this;
    }



    /**
     * Empty hook called from onCreate after super.onCreate, before initData.
     */
    public void initView() {

    }

    /**
     * Empty hook called from onCreate right after initView.
     */
    public void initData() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent is only reached for touches no child view consumed, so tapping blank space
        // hides the keyboard; the event still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 切换(影藏/显示)键盘
     */
    public void toggleKeyboard() {
        // Shows the keyboard if hidden and hides it if shown; it needs no focused view.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Does nothing when no view has focus or the focused view is not yet attached to a window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置透明状态栏
     */
    public void setTransparentStatusBar() {
        Window window = getWindow();
        //设置透明状态栏，这样才能让 ContentView 向上
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 仅为需要进行EventBus的界面设置其标志位为true
     */
    public void registerEventBus() {
        // Registration depends on eventBusEnabled as it stands when onCreate reaches this call.
        if (eventBusEnabled) {
            EventBus.getDefault().register(this);
        }
    }

    public boolean isLoggedIn() {
        // Logged in only when the cache, its data root, the user info and a non-empty token all
        // exist; any missing link in that chain gives false.
        if (AppCache.getInstance() == null || AppCache.getInstance().cacheDataRoot == null
                || AppCache.getInstance().cacheDataRoot.userInfoDao == null
                || !StringUtils.isNotEmpty(AppCache.getInstance().cacheDataRoot.userInfoDao.token)) {
            return false;
        } else {
            return  true;
        }
    }

    public boolean checkLogin() {
        if (isLoggedIn()) {
            return true;
        } else {
            // When not logged in, the login page opens in BrowserActivity with its title bar
            // hidden, and false tells the caller to stop its action.
            startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra(Extras.URL, "https://mobile.example/#/login?hideTitleBar=1"));
            return  false;
        }
    }

    /**
     * 设置返回按钮的回调方法
     */
    public void setBackAction(boolean visible,final ClickCallback callback){
        // Replaces the default finish behaviour of the back button with callback.onClose; callback
        // must not be null when visible is true.
        if(visible){
            findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callback.onClose();
                }
            });
        }else{
            findViewById(R.id.iv_back).setVisibility(View.GONE);
        }
    }

    /**
     * 设置取消按钮的回调方法
     */
    public void setCancelAction(final ClickCallback callback){
        // Always makes tv_cancel visible; there is no way to hide it through this method.
        findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onClose();
            }
        });
    }

    /**
     * 设置Title
     */
    public void setTitleText(String title){
        // An empty title or a layout without tv_title leaves the current title text unchanged.
        if(StringUtils.isNotEmpty(title)){
            TextView titleTv = findViewById(R.id.tv_title);
            if(titleTv != null){
                titleTv.setText(title);
            }
        }
    }

}
