/*
 * Hosts one WebView page whose address comes from the launching intent and gives that page a
 * JavaScript bridge named "app". Through the bridge the page can close the screen, open other apps
 * or screens, read the cached token and start a share. onCreate picks mHomeUrl, and initWebView
 * then builds the clients and settings and loads the page. The bridge's share methods write
 * shareEntity, shareType, isShareFromGame and shareImageBase64 before they open the share board.
 * shareBoardListener reads those fields when a platform is tapped, so they must be set before the
 * board appears. Messages the page posts come back to it through a sticky WebviewEvent and
 * receiveMessage.
 */
package com.alpha.exmt.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alpha.exmt.Base.BaseStoragePermissionActivity;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.photobrowser.PhotoBrowserActivity;
import com.alpha.exmt.dao.AppCache;
import com.alpha.exmt.dao.PageEntity;
import com.alpha.exmt.dao.ShareEntity;
import com.alpha.exmt.dao.eventbus.WebviewEvent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.PlatformName;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import app.common.core.push.parser.PushParser;
import app.common.core.ui.popup.CapturePopupWindow;
import app.common.core.util.AppUtils;
import app.common.core.util.DialogUtil;
import app.common.core.util.LogUtil;
import app.common.core.util.PlatformUtils;
import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.callback.ClickCallback;
import app.constants.ApiConstants;
import app.constants.Extras;
import app.constants.WebUrls;
import app.common.core.util.security.UrlChecker;
import app.common.core.web.helper.WebPageHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OuterBrowserActivity extends BaseStoragePermissionActivity {

    public static final String TAG = "OuterBrowserActivity";
    public Intent mIntent;
    public TextView mTitleTv;
    /**
     * The default is replaced in onCreate by the intent extras. shouldOverrideUrlLoading then
     * rewrites it on every navigation, so later reads see the latest page rather than the first
     * one.
     */
    public String mHomeUrl = "https://www.baidu.com";
    public WebView mWebView;
    public WebViewClient mWebViewClient;
    /**
     * Written only by onMessage when a push jump URL arrives. onCreate falls back to it when
     * neither URL extra is present.
     */
    public String mOfflineUrl = "";

    public WebChromeClient mWebChromeClient;
    public JsBridge mJsBridge;
    public ViewGroup mRootContainer;
    public ProgressBar mProgressBar = null;
    /**
     * openApp expects this as "package,class", for example "a.b,a.b.Main".
     */
    public String mThirdPackageName = "";
    public String mDownloadUrl = "";
    /**
     * Parsed from the initial URL by resolveRightButtonText. getWebViewConfigUrlString shows a
     * right-hand button only when this is non-empty.
     */
    public String rightButtonText = "";
    public String mExtraText = "";
    public String mPageTitle = "";

    /**
     * Becomes true once a push jump URL has been loaded. Both back paths then start
     * TabMainActivity so leaving this screen does not leave the user with nothing behind it.
     */
    public boolean isOffline = false;
    public String mCaptureUrl;

    /**
     * The bitmap from CapturePopupWindow. shareBoardListener shares it for image shares that did
     * not come from shareGameImage.
     */
    public Bitmap mShareBitmap;
    /**
     * The single-Uri upload callback set by the openFileChooser overloads. onActivityResult
     * answers it once and then clears it.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * The array callback from onShowFileChooser. It takes priority over mUploadMessage in
     * onActivityResult and is cleared after it is answered.
     */
    public ValueCallback<Uri[]> mUploadMessageLollipop;
    public static final int REQUEST_IMAGE_PICK = 1000;
    /**
     * Shared share payload. Bridge calls replace it, navigation updates its jump URL, and
     * shareBoardListener reads it when the user picks a target.
     */
    public ShareEntity shareEntity = new ShareEntity();
    public static final int SHARE_TYPE_LINK = 0;
    public static final int SHARE_TYPE_IMAGE = 1;
    public static final int SHARE_TYPE_TEXT = 2;
    /**
     * Holds one of the three SHARE_TYPE constants. It selects the branch taken in
     * shareBoardListener.
     */
    public int shareType = SHARE_TYPE_LINK;
    /**
     * When true, image shares decode shareImageBase64 instead of using mShareBitmap, and a missing
     * jump URL does not stop the share.
     */
    public boolean isShareFromGame = false;
    public String shareImageBase64 = "";
    public boolean isShareIconVisible = true;
    public CapturePopupWindow mSharePopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // The SDK string is parsed at runtime. Any parse failure is swallowed, so the window
            // simply keeps its default flags.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_outer_browser);
        mIntent = getIntent();
        // Precedence is the URL extra, then the JUMP_URL extra, then mOfflineUrl. If all three are
        // empty, mHomeUrl stays empty and the empty load passes on to initWebView.
        mHomeUrl = mIntent.getStringExtra(Extras.URL);
        if (StringUtils.isEmpty(mHomeUrl)) {
            LogUtil.debug(TAG, "设置push推送的跳转");
            mHomeUrl = mIntent.getStringExtra(Extras.JUMP_URL);
            LogUtil.debug(TAG, "获取的mHomeUrl——>" + mHomeUrl + "  offlineUrl是——>" + mOfflineUrl + "  获取的离线title——>" + mIntent.getStringExtra(Extras.TITLE));
            // 如果url为null，则向本地映射赋值于url
            if (StringUtils.isEmpty(mHomeUrl) && StringUtils.isNotEmpty(mOfflineUrl)) {
                mHomeUrl = mOfflineUrl;
            }
        }
        // The container must be found before initWebView, because initWebView adds the WebView to
        // it.
        mRootContainer = findViewById(R.id.webView1);
        initWebView();
        // Called after initWebView, so receiveMessage, which skips the event when mWebView is
        // null, already has a view to run script in.
        setEventBusEnabled(true);


    }

    /**
     * Builds the Uri array for the array callback. Multi-select items come from clipData, and a
     * non-null dataString replaces them with a one-element array. For example, when both are
     * present the result is just the data Uri. On cancel or a null intent, null is passed, which
     * tells the WebView no file was chosen. Clearing the callback afterwards lets the next
     * onShowFileChooser install a fresh one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_IMAGE_PICK && mUploadMessageLollipop != null) {
            Uri[] result = null;
            // check weather there is data or the user cancled the selection
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Now check either the filepath was received in a string or in new way
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                } else {
                    result = null;
                }
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            }
            mUploadMessageLollipop.onReceiveValue(result);
            mUploadMessageLollipop = null;
        }
    }

    private void initWebView() {
        mTitleTv = findViewById(R.id.tv_title);
        mTitleTv.setText(getString(R.string.webview_default_title));
        /*
         * 设置左边按钮返回事件
         */
        setupBackButton();
        setRightIconVisible(false);
        // With the FINISH_CURRENT_PAGE extra the close button only finishes this screen. Otherwise
        // it starts TabMainActivity and leaves this screen in place.
        setCloseButton(true, new ClickCallback() {
            @Override
            public void onClick() {
                super.onClick();
                if (getIntent() != null && getIntent().getBooleanExtra(Extras.FINISH_CURRENT_PAGE, false)) {
                    finish();
                } else {
                    Intent intent = new Intent(getActivity(), TabMainActivity.class);
                    startActivity(intent);
                }
            }
        });
        if (mIntent != null) {
            // Pages opened for a third-party app get no title bar at all.
            if (mIntent.getBooleanExtra(Extras.THIRD_APP, false)) {
                LogUtil.debug(TAG, "判定是第三方应用来源");
                View titleSectionLayout = findViewById(R.id.titleSectionLayout);
                titleSectionLayout.setVisibility(View.GONE);
            }
            // A non-empty intent title is pinned. onPageFinished then never overwrites it with the
            // document title.
            mPageTitle = mIntent.getStringExtra(Extras.TITLE);

            if (StringUtils.isNotEmpty(mPageTitle)) {
                mTitleTv.setText(mPageTitle);
            }
            mThirdPackageName = mIntent.getStringExtra(Extras.THIRD_PACKAGE_NAME);
            mDownloadUrl = mIntent.getStringExtra(Extras.DOWNLOAD_URL);
        }
        // The WebView is created in code and attached to mRootContainer further down. onDestroy
        // relies on that when it detaches the view and destroys it.
        mWebView = new WebView(this, null);
        // No image list is passed, so openImage only ever opens the single image it is given.
        mJsBridge = new JsBridge(getActivity(), null);
        /**
         * webview client设置
         */
        mWebViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                WebPageHelper.handlePageFinished(view);
                super.onPageFinished(view, url);
                LogUtil.debug(TAG, "onPageFinished ——>" + System.currentTimeMillis());
                if (view != null && StringUtils.isNotEmpty(view.getTitle())) {
                    if (StringUtils.isEmpty(mPageTitle)) {
                        LogUtil.debug(TAG, "onPageFinished  标题——>" + view.getTitle());
                        mTitleTv.setText(view.getTitle());
                    }
                }
                // The icon is refreshed with the current mHomeUrl and document title after every
                // finished page.
                initRightIcon(mHomeUrl, view.getTitle());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // JavaScript is re-enabled at the start of every page, on top of the same setting
                // made once in initWebView.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself. The URL is also recorded
                // so that later link shares and "copy link" use the page the user is now on.
                if (StringUtils.isNotEmpty(url)) {
                    mHomeUrl = url;
                    if (shareEntity != null) {
                        shareEntity.setJumpUrl(url);
                    }
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 弹出Dialog
                DialogUtil.showSslErrorDialog(getActivity(), handler);
            }
        };
        mWebChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            // 监听设置进度条
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The null check covers progress callbacks that arrive after onDestroy has cleared
                // the bar. For example, 45 shows the bar at 45 of the maximum 100 set in
                // initProgressBar, and 100 hides it.
                if (mProgressBar != null) {
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        if (mProgressBar.getVisibility() != View.VISIBLE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }

            // These overloads carry no @Override. Each stores the single-Uri callback and opens
            // the image chooser, and onActivityResult delivers the choice.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webview,
                    ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Returning true means this code now owns the callback and must invoke it.
                // onActivityResult does that through handleFileChooserResult.
                mUploadMessageLollipop = filePathCallback;
                openImageChooser();
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                openImageChooser();
            }
        };

        mRootContainer.addView(mWebView, new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // 设置透明背景
        mWebView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        mWebView.setBackgroundResource(android.R.color.transparent);
        initProgressBar();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // The page reaches the bridge as window.app, and only methods marked @JavascriptInterface
        // are exposed. Those calls run on a WebView background thread, which is why the bridge
        // methods that touch views post to the UI thread.
        mWebView.addJavascriptInterface(mJsBridge, "app");
        // 设置setting的一些方法
        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache, database and geolocation data live in app-private directories created by getDir
        // with mode 0.
        settings.setAppCachePath(this.getDir("appcache", 0).getPath());
        settings.setDatabasePath(this.getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", 0)
                .getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later an HTTPS page may not load HTTP sub-resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        long time = System.currentTimeMillis();
        LogUtil.debug(TAG, "开始加载，url——>" + mHomeUrl);
        // The check applies only to the first URL. Later navigations never hide or show the title
        // bar.
        if (StringUtils.isNotEmpty(mHomeUrl) && mHomeUrl.contains(WebUrls.HIDE_TITLE_BAR_PARAM)) { // 地址带hideTitleBar=1时隐藏标题栏
            View titleSectionLayout = findViewById(R.id.titleSectionLayout);
            titleSectionLayout.setVisibility(View.GONE);
        }
        mWebView.loadUrl(mHomeUrl);
        // The right-button text is parsed from the same initial URL that was just loaded, not from
        // later pages.
        resolveRightButtonText(mHomeUrl);

        LogUtil.debug(TAG, "时间——> " + System.currentTimeMillis() + "   花费时间——>" + (System.currentTimeMillis() - time));
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are allowed for this WebView only, and only on API 21 and later.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        // Storage permission is asked for up front, so the image-share bridge calls usually find
        // hasStoragePermission already set.
        requestStoragePermission();
    }

    private void initProgressBar() {
        // progressbar
        mProgressBar = findViewById(R.id.progressBar1);
        // The maximum of 100 matches the percentage that onProgressChanged reports.
        mProgressBar.setMax(100);
        mProgressBar.setProgressDrawable(this.getApplicationContext().getResources().getDrawable(R.drawable.color_progressbar));
    }

    private void setupBackButton() {
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In-page history is used first. Only when there is none does the button leave the
                // screen, opening the main tabs first when the page came from a push.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    LogUtil.debug(TAG, "setNaviBackClickEvent 是否是离线——>" + isOffline);
                    if (isOffline) {
                        startActivity(new Intent(getActivity(), TabMainActivity.class));
                    }
                    finish();
                }

            }
        });
    }

    /**
     * 返回响应事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key steps back in page history and consumes the event. Otherwise
            // it falls through to onBackPressed.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first. A page opened from a push then also starts
        // TabMainActivity.
        super.onBackPressed();
        LogUtil.debug(TAG, "回退，是否是离线——>" + isOffline);
        if (isOffline) {
            startActivity(new Intent(getActivity(), TabMainActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        // The container is emptied first so the WebView is detached before it is destroyed below.
        if (mRootContainer != null) {
            mRootContainer.removeAllViews();
            mRootContainer = null;
            LogUtil.debug(TAG, "执行了webview父布局的销毁处理");
        }
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
            LogUtil.debug(TAG, "执行了webview的销毁处理");
        }
        if (mSharePopupWindow != null) {
            mSharePopupWindow.release();
        }
        if (mShareBitmap != null) {
            mShareBitmap = null;
        }
        if (mProgressBar != null) {

            mProgressBar.clearAnimation();

            mProgressBar = null;

        }
        super.onDestroy();
        // The share SDK is released after super.onDestroy, once this screen is fully torn down.
        UMShareAPI.get(this).release();
    }

    /**
     * A message the page sent through postMessage returns here and is handed to the page's global
     * receiveMessage function. Because the event is sticky, a subscriber that registers later
     * still receives the last message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveMessage(WebviewEvent event) {
        if (mWebView != null && event != null) {
            LogUtil.info(TAG, "receiveMessage进行回传调用");
            // For example, the message {"a":1} becomes receiveMessage({"a":1}), while a plain word
            // is passed as a quoted string literal.
            String script = "receiveMessage(" + toJsArgument(event.getMessage()) + ")";
            // evaluateJavascript is used from API 19. Older versions run the script as a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(script, null);
            } else {
                mWebView.loadUrl("javascript:" + script);
            }
        }

    }

    /**
     * Turns raw text into a JavaScript argument. null becomes the literal null. Text that Gson
     * parses is written back out as JSON. Anything else, including text that fails to parse, is
     * serialised by Gson as a quoted, escaped string, so quotes inside it cannot end the call
     * early.
     */
    static String toJsArgument(String raw) {
        if (raw == null) {
            return "null";
        }
        Gson gson = new Gson();
        try {
            JsonElement element = gson.fromJson(raw, JsonElement.class);
            if (element != null) {
                return gson.toJson(element);
            }
        } catch (RuntimeException e) {
            LogUtil.debug(TAG, "receiveMessage 参数按字符串传递");
        }
        return gson.toJson(raw);
    }

    @Override
    public void onMessage(Intent intent) {
        // Only a non-empty JUMP_URL from the push intent changes the page. super.onMessage runs in
        // every case.
        final String jumpUrl = PushParser.getString(intent, Extras.JUMP_URL);
        LogUtil.debug(TAG, "解析出来要加载的push 跳转地址是——>" + jumpUrl);
        if (StringUtils.isNotEmpty(jumpUrl)) {
            // The WebView must be driven from the UI thread, so the flag, the stored URL and the
            // load are all posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isOffline = true;
                    mOfflineUrl = jumpUrl;
                    LogUtil.debug(TAG, "offlineUrl——>" + mOfflineUrl);
                    if (mWebView != null) {
                        mWebView.loadUrl(jumpUrl);
                    }
                }
            });
        }
        super.onMessage(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The data URI of the new intent is loaded into the existing WebView. setIntent is not
        // called, so getIntent still returns the first intent for the close button and onRestart.
        if (intent != null && mWebView != null) {
            if (intent.getData() != null) {
                mWebView.loadUrl(intent.getData().toString());
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The page reloads on restart only when the launching intent asked for it with
        // NEED_RELOAD.
        if (mWebView != null && getIntent() != null && getIntent().getBooleanExtra(Extras.NEED_RELOAD, false)) {
            mWebView.reload();
        }
    }


    /**
     * The bridge is called from page script. mContext is this activity, and methods that change
     * views or start captures hop to the UI thread first.
     */
    public class JsBridge {
        public Context mContext;
        public String[] mImageUrls;

        public JsBridge(Context context, String[] imageUrlArr) {
            this.mContext = context;
            this.mImageUrls = imageUrlArr;
        }

        @JavascriptInterface
        public void downLoadApp() {
            // The download URL comes from the DOWNLOAD_URL extra. Without it the page only gets a
            // toast.
            if (StringUtils.isNotEmpty(mDownloadUrl)) {
                AppUtils.downloadApp(getActivity(), mDownloadUrl);
            } else {
                ToastUtils.show(getActivity(), getString(R.string.obtain_dowload_address_fail_and_try_later));
            }
        }

        @JavascriptInterface
        public void closeWebView() {
            finish();
        }

        @JavascriptInterface
        public void enterSac() {
            LogUtil.debug(TAG, "enterSac");

        }

        @JavascriptInterface
        public void jumpToAppList() {
            // Opens the main tabs with SELECT_POSITION set to 2.
            startActivity(new Intent(getActivity(), TabMainActivity.class)
                    .putExtra(Extras.SELECT_POSITION, 2)
            );
        }

        @JavascriptInterface
        public void openApp() {
            if (StringUtils.isNotEmpty(mThirdPackageName)) {
                String[] strings = mThirdPackageName.split(",");
                // Exactly two non-empty parts are required. For example, "a.b,a.b.Main" opens that
                // component, while "a.b" or "a.b," shows the failure toast.
                if (strings.length == 2 && StringUtils.isNotEmpty(strings[0]) && StringUtils.isNotEmpty(strings[1])) {
                    openAppByComponent(strings[0], strings[1]);
                } else {
                    ToastUtils.show(getActivity(), getString(R.string.obtain_open_address_fail_and_try_later));
                }
            } else {
                ToastUtils.show(getActivity(), getString(R.string.obtain_open_address_fail_and_try_later));
            }
        }

        @JavascriptInterface
        public void openImage(final String curImageUrl) {
            if (StringUtils.isEmpty(curImageUrl)) {
                return;
            }
            Intent intent = new Intent();
            /* 将图片的所有路径传入到PhotoBrowserActivity中*/
            intent.putExtra("imageUrls", new String[]{curImageUrl});
            /* 将当前被点击图片的路径传入，用于显示*/
            intent.putExtra("curImageUrl", curImageUrl);
            intent.setClass(mContext, PhotoBrowserActivity.class);
            mContext.startActivity(intent);
            if (mImageUrls != null) {
                for (int i = 0; i < mImageUrls.length; i++) {
                    Log.e("图片地址" + i, mImageUrls[i]);
                }
            }
        }

        @JavascriptInterface
        public void postMessage(String message) {
            LogUtil.info(TAG, "postMessage调用了");
            // Posted as sticky, so receiveMessage returns it to the page, and a subscriber that
            // registers later still sees it.
            EventBus.getDefault().postSticky(new WebviewEvent(message));

        }

        @JavascriptInterface
        public String getToken() {
            String currentToken = "";
            // The WebView URL must be read on the UI thread, so it is wrapped in a FutureTask. The
            // bridge thread blocks on get() until the UI thread has run it.
            FutureTask<String> pageUrl = new FutureTask<>(() -> mWebView != null ? mWebView.getUrl() : null);
            runOnUiThread(pageUrl);
            try {
                // The cached token is returned only when UrlChecker.isTrusted accepts the current
                // page URL. In every other case, including interruption or failure, an empty
                // string is returned.
                if (UrlChecker.isTrusted(pageUrl.get())) {
                    currentToken = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // The log shows only whether a token was returned, masking its value.
            LogUtil.debug(TAG, "getToken——>" + (StringUtils.isEmpty(currentToken) ? "" : "***"));
            return currentToken;
        }

        @JavascriptInterface
        public String getVersion() {
            return AppUtils.getVersionName(getApplicationContext());
        }

        @JavascriptInterface
        public String getApiAddress() {
            // Returns the stored API address, or an empty string when none has been saved.
            return SpUtil.getString(getApplicationContext(), Extras.SP_CURRENT_API_ADDRESS, "");
        }

        @JavascriptInterface
        public void identityAuth() {
            startIdentityAuth();
        }


        /**
         * 游戏大厅的设置的跳转相关信息
         *
         * @param configUrl
         */
        @JavascriptInterface
        public void getWebViewConfigUrlString(final String configUrl) {
            LogUtil.debug(TAG, "getWebViewConfigUrlString");
            LogUtil.debug(TAG, "getWebViewConfigUrlString——>  " + configUrl + "  " + rightButtonText);
            // Both values are required. rightButtonText comes from the initial URL, so a page
            // opened without that parameter always hides the button.
            if (StringUtils.isNotEmpty(configUrl) && StringUtils.isNotEmpty(rightButtonText)) {
                setRightTextButton(true, rightButtonText, new ClickCallback() {
                    @Override
                    public void onClick() {
                        super.onClick();
                        Intent i = new Intent(getActivity(), BrowserActivity.class);
                        i.putExtra(Extras.URL, configUrl);
                        i.putExtra(Extras.TITLE, mPageTitle);
                        startActivity(i);
                    }
                });
            } else {
                setRightTextButton(false, "", null);
            }
        }

        /**
         * 游戏高清截图分享
         *
         * @param json
         */
        @JavascriptInterface
        public void shareCapture(String json) {
            LogUtil.debug(TAG, "shareCapture");
            if (StringUtils.isEmpty(json)) {
                return;
            }
            LogUtil.debug(TAG, "shareCapture " + json);
            try {
                // If parsing throws, shareEntity keeps its previous value, and the checks below
                // then apply to that older entity.
                shareEntity = new Gson().fromJson(json, ShareEntity.class);
            } catch (ClassCastException | JsonParseException ex) {
                ex.printStackTrace();
            }
            // webUrl must start with "http", which also admits https.
            if (shareEntity != null && !StringUtils.isEmpty(shareEntity.getWebUrl()) && shareEntity.getWebUrl().startsWith("http")) {
                isShareFromGame = false;
                shareType = SHARE_TYPE_IMAGE;
                // Without permission this call only requests it and shares nothing, so the page
                // has to call again after permission is granted.
                if (hasStoragePermission) {
                    LogUtil.debug(TAG, "已获取存储权限");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            captureAndShare(shareEntity.getWebUrl());
                        }
                    });

                } else {
                    LogUtil.debug(TAG, "未获取存储权限，需要申请");
                    requestStoragePermission();
                }

            } else {
                LogUtil.debug(TAG, "shareCapture 解析对象失败");
            }
        }

        /**
         * 分享图片
         *
         * @param
         */
        @JavascriptInterface
        public void shareGameImage(String base64String) {
            LogUtil.debug(TAG, "base64String:" + base64String);
            if (StringUtils.isEmpty(base64String)) {
                ToastUtils.show(getActivity(), getString(R.string.share_fail_for_content_is_null));
                return;
            }

            // The base64 text is only stored here. It is decoded when a platform is tapped in
            // shareBoardListener.
            shareImageBase64 = base64String;
            isShareFromGame = true;
            shareType = SHARE_TYPE_IMAGE;
            if (hasStoragePermission) {
                LogUtil.debug(TAG, "已获取存储权限");
                openShareBoardWithCopy();
            } else {
                LogUtil.debug(TAG, "未获取存储权限，需要申请");
                requestStoragePermission();
            }
        }

        /**
         * 游戏分享文字
         *
         * @param
         */
        @JavascriptInterface
        public void shareGameText(String shareText) {
            LogUtil.debug(TAG, "shareText——>" + shareText);
            if (StringUtils.isEmpty(shareText)) {
                return;
            }
            isShareFromGame = true;

            shareType = SHARE_TYPE_TEXT;
            // The new entity has an empty jump URL. The text branch in shareBoardListener returns
            // before the jump-URL check, and "copy link" shows the try-later toast.
            shareEntity = new ShareEntity();
            shareEntity.setTitle(shareText);
            shareEntity.setContent("");
            shareEntity.setIconUrl("");
            shareEntity.setJumpUrl("");
            openShareBoardWithCopy();
        }

        /**
         * 游戏分享链接
         *
         * @param json
         */
        @JavascriptInterface
        public void shareLink(String json) {
            LogUtil.debug(TAG, "shareLink");
            if (StringUtils.isEmpty(json)) {
                return;
            }
            LogUtil.debug(TAG, "shareLink " + json);
            try {
                // The jump URL from this JSON stays only until the next navigation, because
                // shouldOverrideUrlLoading overwrites it.
                shareEntity = new Gson().fromJson(json, ShareEntity.class);
            } catch (ClassCastException | JsonParseException ex) {
                ex.printStackTrace();
            }
            if (shareEntity != null) {
                isShareFromGame = false;
                shareType = SHARE_TYPE_LINK;
                openShareBoardWithCopy();
            } else {
                LogUtil.debug(TAG, "shareLink 解析对象失败");
            }
        }


        // 根据标题修改右侧按钮情况
        @JavascriptInterface
        public void updateTitle(final String newTitle) {
            // The title and icon refresh are posted to the UI thread, since bridge calls arrive on
            // another thread.
            if (StringUtils.isNotEmpty(newTitle) && mTitleTv != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTitleTv.setText(newTitle);
                        if (shareEntity != null) {
                            initRightIcon(mHomeUrl, newTitle);
                        }
                    }

                });
            }
        }

        @JavascriptInterface
        public void showShareIcon(boolean visible) {
            isShareIconVisible = visible;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView rightIv = findViewById(R.id.rightIv);
                    // This only hides the icon. Passing true records the flag but does not show
                    // the icon again here.
                    if (rightIv != null && !isShareIconVisible) {
                        rightIv.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openWebView(String jsonStr) {
            LogUtil.debug(TAG, "openWebView");
            if (StringUtils.isEmpty(jsonStr)) {
                return;
            }
            LogUtil.debug(TAG, "openWebView " + jsonStr);

            PageEntity pe = null;
            try {
                pe = new Gson().fromJson(jsonStr, PageEntity.class);
            } catch (ClassCastException | JsonParseException ex) {
                ex.printStackTrace();
            }
            if (pe == null) {
                LogUtil.debug(TAG, "openWebView 解析对象失败");
                return;
            }
            // Nothing opens without a URL. The title falls back to the default page title when the
            // page sends none.
            if (StringUtils.isNotEmpty(pe.getUrl())) {
                String pageTitle = getString(R.string.webview_default_title);
                if (StringUtils.isNotEmpty(pe.getTitle())) {
                    if (mTitleTv != null) {
                        pageTitle = pe.getTitle();
                    }
                }
                startActivity(new Intent(getActivity(), BrowserActivity.class)
                        .putExtra(Extras.URL, "" + pe.getUrl())
                        .putExtra(Extras.TITLE, pageTitle)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        }

    }

    // 初始化右上角图标
    private void initRightIcon(String url, String title) {
        ImageView rightIv = findViewById(R.id.rightIv);

    }

    private void resolveRightButtonText(String url) {
        LogUtil.debug(TAG, "resolveRightButtonTextFromUrl");
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String[] strings = url.split(ApiConstants.BANNER_RIGHT_BUTTON_TEXT_PARAM);
        if (strings != null && strings.length == 2 && StringUtils.isNotEmpty(strings[1])) {
            rightButtonText = strings[1];
            if (strings[1].contains("&")) {
                // If the value itself starts with '&', the piece before it is empty, so the whole
                // remainder is kept and decoded.
                String textBeforeAmp = strings[1].split("&")[0];
                if (StringUtils.isNotEmpty(textBeforeAmp)) {
                    rightButtonText = textBeforeAmp;
                }
            }
            try {
                LogUtil.debug(TAG, "decode ");
                rightButtonText = URLDecoder.decode(rightButtonText, "utf-8");
                LogUtil.debug(TAG, "rightButtonText ——> " + rightButtonText);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 直接打开其他应用
     *
     * @param packageName 目标应用包名
     * @param className 目标应用主activity类路径
     */
    private void openAppByComponent(String packageName, String className) {

        try {
            // An explicit launcher intent is built for the given component. Any failure to start
            // it, such as the app not being installed, ends in the not-installed toast.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("HomeFragment", "手机上未安装该应用");
            //弹框提示
            ToastUtils.show(getActivity(), getString(R.string.not_install_app));
        }
    }

    private void openImageChooser() {
        // Only openable image content is offered, wrapped in a chooser. The result returns to
        // onActivityResult under REQUEST_IMAGE_PICK.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_IMAGE_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_PICK) {
            // With no pending callback, a stray result is ignored.
            if (mUploadMessage == null && mUploadMessageLollipop == null) {
                return;
            }
            // The single Uri is used only on RESULT_OK with data. A cancel sends null, which
            // releases the page's file input.
            Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
            if (mUploadMessageLollipop != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    //分享弹窗关闭
    private void dismissShareWindow() {
        // Used as the dismiss listener of the post-capture share board, so closing the board also
        // closes the capture popup.
        if (mSharePopupWindow != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSharePopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * This board follows a page capture. Unlike openShareBoardWithCopy it has no copy-link button,
     * and it closes the capture popup when it is dismissed.
     */
    private void openShareBoard() {
        ShareBoardConfig config = new ShareBoardConfig();
        //设置弹出框消失的监听事件
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.debug(TAG, "SharePopupWindow dismissed");
                dismissShareWindow();
            }
        });
        config.setTitleText("");
        config.setIndicatorVisibility(false);
        config.setCancelButtonText(getString(R.string.cancle_share));
        // The shared platform labels are overwritten with localised strings before each board
        // opens.
        PlatformName.WEIXIN = getString(R.string.wechat);
        PlatformName.WEIXIN_CIRCLE = getString(R.string.wechat_circle);
        PlatformName.SINA = getString(R.string.Weibo);
        new ShareAction(getActivity()).withText(getString(R.string.share))
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA
                )
                .setShareboardclickCallback(shareBoardListener)
                .setCallback(shareListener).open(config);
    }

    private void openShareBoardWithCopy() {
        // Bridge methods call this from a background thread, so building and showing the board is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "showUmengShare");
                ShareBoardConfig config = new ShareBoardConfig();
                config.setTitleText("");
                config.setIndicatorVisibility(false);
                config.setCancelButtonText(getString(R.string.cancle_share));
                PlatformName.WEIXIN = getString(R.string.wechat);
                PlatformName.WEIXIN_CIRCLE = getString(R.string.wechat_circle);
                PlatformName.SINA = getString(R.string.Weibo);
                new ShareAction(getActivity()).withText(getString(R.string.share))
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA
                        )
                        .setShareboardclickCallback(shareBoardListener)
                        .addButton(getString(R.string.copy_link), "copy_link", "icon_copy", "icon_copy")
                        .setCallback(shareListener).open(config);
            }
        });
    }

    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

            LogUtil.debug(TAG, "shareListener onStart");

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtil.debug(TAG, "shareListener onResult");

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable t) {
            LogUtil.debug(TAG, "shareListener onError");
            // Only errors and cancellations produce a toast. Start and success are just logged.
            ToastUtils.showShort(getApplicationContext(), getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtil.debug(TAG, "shareListener onCancel");
            LogUtil.debug(TAG, "分享取消了");
            ToastUtils.showShort(getApplicationContext(), getString(R.string.share_cancle));
        }
    };
    public ShareBoardlistener shareBoardListener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            LogUtil.debug(TAG, "shareBoardlistener onclick");
            // Branches are checked in this order: the custom copy button, then text shares, then
            // the jump-URL guard, then image and link shares.
            if (share_media == null) { // 自定义item的点击事件
                LogUtil.debug(TAG, "shareBoardlistener 自定义类型");
                if (snsPlatform.mKeyword.equals("copy_link")) {
                    if (shareEntity != null && StringUtils.isNotEmpty(shareEntity.getJumpUrl())) {
                        AppUtils.copyToClipboard(getApplicationContext(), shareEntity.getJumpUrl());
                        ToastUtils.showShort(getApplicationContext(), getString(R.string.copy_success));
                    } else {
                        ToastUtils.showShort(getApplicationContext(), getString(R.string.try_later));
                    }
                }
            } else {
                // The install check only controls this log line. The share goes ahead either way.
                if (PlatformUtils.isInstalled(share_media.getName(), getActivity())) {
                    LogUtil.debug(TAG, "shareBoardlistener 分享——>" + new Gson().toJson(snsPlatform) + "    " + share_media);
                }
                if (shareEntity != null && StringUtils.isNotEmpty(shareEntity.getTitle()) && shareType == SHARE_TYPE_TEXT) {
                    LogUtil.debug(TAG, "分享类型是——>文本   " + shareEntity.getTitle());
                    ShareAction shareAction = new ShareAction(getActivity()).setPlatform(share_media).withText(shareEntity.getTitle()).setCallback(shareListener);
                    shareAction.share();
                    return;
                }
                // A missing entity or jump URL stops link and captured-image shares. Shares from
                // shareGameImage pass because isShareFromGame is true.
                if (shareEntity == null || StringUtils.isEmpty(shareEntity.getJumpUrl())) {
                    if (!isShareFromGame) {
                        LogUtil.debug(TAG, "分享内容或者链接为空，进行了返回，分享终止");
                        ToastUtils.show(getActivity(), getString(R.string.try_later));
                        return;
                    }
                }
                if (shareType == SHARE_TYPE_IMAGE) {
                    // The loading indicator is cleared by shareBitmapToPlatform on its normal path
                    // and by the decode-failure branch.
                    showLoading();
                    if (!isShareFromGame) {
                        shareBitmapToPlatform(mShareBitmap, share_media);
                    } else {
                        if (StringUtils.isEmpty(shareImageBase64)) {
                            return;
                        }
                        Bitmap shareBitmap = null;
                        try {
                            // Invalid base64 throws and lands in the catch block. Bytes that are
                            // valid base64 but not an image make decodeByteArray return null, and
                            // shareBitmapToPlatform then returns without sharing.
                            byte[] decodedBytes = Base64.decode(shareImageBase64, Base64.DEFAULT);
                            shareBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissLoading();
                            ToastUtils.show(getActivity(), getString(R.string.share_fail_for_analyze_fail));
                            return;
                        }
                        shareBitmapToPlatform(shareBitmap, share_media);

                    }

                } else if (shareType == SHARE_TYPE_LINK) {
                    // The share text falls back to the generic share string, while the web card
                    // below uses the entity title as it is.
                    String title = getString(R.string.share);
                    if (StringUtils.isNotEmpty(shareEntity.getTitle())) {
                        title = shareEntity.getTitle();
                    }
                    UMWeb umWeb = new UMWeb(shareEntity.getJumpUrl());
                    UMImage thumb = null;
                    // A remote icon URL is used as the thumbnail when present. Otherwise the
                    // bundled share icon is used.
                    if (StringUtils.isNotEmpty(shareEntity.getIconUrl())) {
                        thumb = new UMImage(getActivity(), shareEntity.getIconUrl());
                    } else {
                        thumb = new UMImage(getActivity(), R.mipmap.icon_for_share);
                    }

                    umWeb.setTitle(shareEntity.getTitle());//标题
                    umWeb.setThumb(thumb);  //缩略图
                    umWeb.setDescription(shareEntity.getContent());//描述

                    new ShareAction(getActivity()).setPlatform(share_media).withText(title).setCallback(shareListener).withMedia(umWeb).share();
                }

            }
        }
    };

    @Override
    public void onStoragePermissionGranted() {
        // The inherited flag is set before the base class handles the grant.
        permissionGranted = true;
        super.onStoragePermissionGranted();
    }

    /**
     * 截取网页图片后打开分享面板
     */
    private void captureAndShare(String currentUrl) {
        // webUrl is checked again here because this runs later on the UI thread.
        if (shareEntity != null && !StringUtils.isEmpty(shareEntity.getWebUrl()) && shareEntity.getWebUrl().startsWith("http")) {
            showLoading();
            // The popup renders currentUrl and returns the bitmap through onCaptured. The instance
            // is kept so onDestroy can release it and the board's dismiss listener can close it.
            mSharePopupWindow = new CapturePopupWindow(getActivity(), getWindow().getDecorView(), currentUrl, new CapturePopupWindow.OnCaptureListener() {
                @Override
                public void onCaptured(final Bitmap shareBitmap) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            mShareBitmap = shareBitmap;
                            if (mWebView != null) {
                                // The board opens 300 ms later, and only if mWebView still exists,
                                // since onDestroy sets it to null.
                                mWebView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        openShareBoard();
                                    }
                                }, 300L);
                            }

                        }
                    });


                }
            });
        } else {
            ToastUtils.show(getActivity(), getString(R.string.try_later));
        }

    }

    private void shareBitmapToPlatform(Bitmap bitmap, final SHARE_MEDIA platform) {
        // Loading is dismissed first so every exit, including a null bitmap, clears it.
        dismissLoading();
        if (bitmap == null) {
            return;
        }
        UMImage shareImage = new UMImage(getActivity(), bitmap);
        // The same bitmap serves as both the image and its thumbnail, and the image is compressed
        // by quality.
        UMImage thumb = new UMImage(getActivity(), bitmap);
        shareImage.compressStyle = UMImage.CompressStyle.QUALITY;
        shareImage.setThumb(thumb);//缩略图
        String title = getString(R.string.share);
        if (shareEntity != null && StringUtils.isNotEmpty(shareEntity.getTitle())) {
            title = shareEntity.getTitle();
        }
        new ShareAction(getActivity()).setPlatform(platform).withText(title).withMedia(shareImage).setCallback(shareListener).share();
    }
}
