/*
 * Hosts one web page in a WebView and lets that page call back into the app. onCreate takes the
 * URL from the launch intent, and initWebView builds the WebView, its page and chrome clients and
 * the JsBridge, then loads the page. WebView calls the bridge methods on a background thread, so
 * methods that touch views hop to the UI thread. Share calls from the page fill shareEntity,
 * shareType, isGameShare and base64Image, and the share-board listener reads those fields later to
 * build a link, image or text share. File-chooser requests park a ValueCallback in a field until
 * onActivityResult answers it, and onDestroy posts a sticky WebviewEvent that receiveMessage
 * relays into page script.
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

import com.alpha.exmt.R;
import com.alpha.exmt.Base.BaseStoragePermissionActivity;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.photobrowser.PhotoBrowserActivity;
import com.alpha.exmt.dao.AppCache;
import com.alpha.exmt.dao.PageEntity;
import com.alpha.exmt.dao.ShareEntity;
import com.alpha.exmt.dao.eventbus.WebviewEvent;
import com.alpha.exmt.dao.local.UserInfoEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;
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

import app.common.core.client.script.PageScripts;
import app.common.core.push.message.IntentUtils;
import app.common.core.ui.dialog.ShareDialog;
import app.common.core.util.AppUtils;
import app.common.core.util.DialogUtil;
import app.common.core.util.LogUtil;
import app.common.core.util.PlatformUtils;
import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.common.core.util.bridge.AppBridgeUtils;
import app.callback.ClickCallback;
import app.constants.Extras;
import app.common.core.util.locale.LocaleWrapper;
import app.common.core.util.security.UrlChecker;
import app.common.core.util.web.WebHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity keeps all of its page, share and chooser state in public fields, because the
 * anonymous clients and the inner JsBridge read and write them directly.
 */
public class BrowserActivity extends BaseStoragePermissionActivity {
    public static final String TAG = "BrowserActivity";
    //处理 5.0以下版本 图片选择
    public ValueCallback<Uri> filePathCallback;
    //处理 5.0以上版本 图片选择
    public ValueCallback<Uri[]> filePathCallbacks;

    /**
     * onCreate replaces this value from the intent before initWebView loads it.
     * shouldOverrideUrlLoading then keeps it updated on each navigation, and onDestroy posts it in
     * the sticky WebviewEvent.
     */
    public String url = "https://www.baidu.com";
    public WebView webView;
    public ViewGroup webViewContainer;
    public ProgressBar progressBar = null;
    public WebChromeClient chromeClient;
    public WebViewClient pageClient;

    /**
     * Captured in onCreate before initWebView runs, because initWebView reads the third-app flag,
     * the title, the third-party package and the download URL from it.
     */
    public Intent launchIntent;
    public TextView titleView;
    public JsBridge jsBridge;
    /**
     * Holds a "package,class" pair from the launch intent. openApp accepts it only when a comma
     * split gives exactly two non-empty parts.
     */
    public String thirdPackageName = "";
    public String downloadUrl = "";
    /**
     * Filled by resolveRightButtonTextFromUrl from the initial URL. getWebViewConfigUrlString
     * shows the right button only when this text is non-empty.
     */
    public String rightButtonText = "";
    public String shareSubtitle = "";
    public String imagePath;
    public WebHelper webHelper;
    /**
     * Comes from the TITLE extra. When it is non-empty, onPageFinished leaves the title view alone
     * instead of copying the page's own title into it.
     */
    public String title = "";
    /**
     * Set to true only by onMessage after it loads a push jump URL. The back button and
     * onBackPressed then open TabMainActivity so the user does not leave to nothing.
     */
    public boolean returnToTab = false;
    /**
     * Replaced wholesale by shareLink, shareCapture, shareGameText and transferShareParams. If a
     * Gson parse throws, the earlier entity stays in place. shouldOverrideUrlLoading also rewrites
     * its jump URL on every navigation, which is what copy-link and link shares use.
     */
    public ShareEntity shareEntity = new ShareEntity();
    /**
     * The share-board listener branches on this value. The text type is honoured only when the
     * entity's title is non-empty. Any other combination falls through to the image or link
     * branch, or to neither.
     */
    public int shareType = SHARE_TYPE_LINK;//用于判断要分享的类型，1为图片，0为链接，2为文字
    /**
     * When true, an empty jump URL does not stop the share, and image shares decode base64Image
     * instead of using shareBitmap.
     */
    public boolean isGameShare = false;//是否为游戏内容分享
    /**
     * Created by captureAndShare. It is dismissed whenever the share board is closed or clicked,
     * and released in onDestroy.
     */
    public ShareDialog shareDialog;
    /**
     * Set by shareGameImage and decoded only when the user picks a platform, so an invalid string
     * fails at share time, not when the page hands it over.
     */
    public String base64Image = "";

    /**
     * onActivityResult uses this value to tell the image-chooser result apart from other activity
     * results.
     */
    public int fileChooserRequestCode = 1000;//上传文件选择


    //分享链接类型
    public static final int SHARE_TYPE_LINK = 0;
    //分享图片类型
    public static final int SHARE_TYPE_IMAGE = 1;
    //分享文字类型
    public static final int SHARE_TYPE_TEXT = 2;
    /**
     * Set by the capture callback in captureAndShare and consumed by shareBitmap for image shares
     * that are not game shares.
     */
    public Bitmap shareBitmap;//截图保存的bitmap

    /**
     * Only showShareIcon changes this. initRightIcon shows the icon only while it is true, so
     * hiding takes effect at once, but showing waits for the next initRightIcon call.
     */
    public boolean shareIconVisible = true;


    //设置返回按钮
    private void initBackButton() {
        // The header back button walks the WebView history first. It closes the activity only when
        // there is no history left, and opens the tabs first if a push page was loaded.
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (returnToTab) {
                        startActivity(new Intent(getActivity(), TabMainActivity.class));
                    }
                    finish();
                }
            }
        });
    }


    /**
     * 选择图片
     */
    private void launchImageChooser() {
        // Always asks for openable images through a system chooser, whatever accept type the page
        // asked for. The answer comes back to onActivityResult under fileChooserRequestCode.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), fileChooserRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the chooser result to whichever callback is pending. The array callback from
        // onShowFileChooser wins over the single-Uri callback from the openFileChooser overloads.
        LogUtil.d(TAG, "onActivityResult, requestCode:" + requestCode + ",resultCode:" + resultCode);

        if (requestCode == fileChooserRequestCode) {
            // With no pending callback there is nobody to answer, so the result is dropped.
            if (filePathCallback == null && filePathCallbacks == null) {
                return;
            }
            // A cancelled pick or a missing intent yields null, which tells the page that no file
            // was chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (null != filePathCallbacks) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (null != filePathCallback) {
                // The callback is cleared after its one answer so that a later result cannot reach
                // a request that is already done.
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Repeats the caller's checks so the method stays correct if it is called on its own.
        if (requestCode != fileChooserRequestCode || filePathCallbacks == null) {
            return;
        }

        // Stays null unless RESULT_OK comes with data, and a null array is how the WebView learns
        // the pick was cancelled.
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Clip data carries multi-item picks, one Uri for each item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string replaces any clip-data array. For example, three clip items plus a
                // data URI end up as a one-element array holding only the data URI.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        filePathCallbacks.onReceiveValue(results);
        filePathCallbacks = null;
    }

    /**
     * Wrapped in runOnUiThread because its callers are bridge methods on the WebView's background
     * thread. Unlike initShareBoard, it adds a custom "copy_link" button, which reaches the board
     * listener with a null SHARE_MEDIA.
     */
    private void showUmengShare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "showUmengShare");
                ShareBoardConfig config = new ShareBoardConfig();
                config.setTitleText("");
                config.setIndicatorVisibility(false);
                config.setCancelButtonText(getString(R.string.cancle_share));

                // These assignments overwrite static display labels in PlatformName with localized
                // strings before the board opens, so they apply to every later share board in the
                // process.
                PlatformName.WEIXIN = getString(R.string.wechat);
                PlatformName.WEIXIN_CIRCLE= getString(R.string.wechat_circle);
                PlatformName.SINA = getString(R.string.Weibo);
                new ShareAction(getActivity()).withText(getString(R.string.share))
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(shareBoardListener)
                        .addButton(getString(R.string.copy_link), "copy_link", "icon_copy", "icon_copy")
                        .setCallback(umShareListener)
                        .open(config);
            }
        });
    }

    /**
     * 调用友盟第三方分享
     */
    private void initShareBoard() {
        // Opens the board without the copy-link button. It calls the share library directly, so
        // callers must already be on the UI thread, as the capture callback and the right-icon
        // click are.
        ShareBoardConfig config = new ShareBoardConfig();
        //监听分享面板关闭
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.d(TAG, "SharePopupWindow dismissed");
                dismissShareDialog();//取消分享窗口
            }
        });
        config.setTitleText("");
        config.setIndicatorVisibility(false);
        config.setCancelButtonText(getString(R.string.cancle_share));

        PlatformName.WEIXIN = getString(R.string.wechat);
        PlatformName.WEIXIN_CIRCLE= getString(R.string.wechat_circle);
        PlatformName.SINA = getString(R.string.Weibo);
        new ShareAction(getActivity()).withText(getString(R.string.share))
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardListener)
                .setCallback(umShareListener)
                .open(config);
    }

    //友盟分享回调
    public UMShareListener umShareListener = new UMShareListener() {
        // Handles the result of every ShareAction in this activity. Success records the analytics
        // event, and an error or a cancel shows a toast.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtil.d(TAG, "shareListener onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtil.d(TAG, "shareListener onResult");
            MobclickAgent.onEvent(mContext,"invite_success");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtil.d(TAG, "shareListener onError");
            ToastUtils.showAppToast(getApplicationContext(),getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtil.d(TAG, "shareListener onCancel");
            LogUtil.d(TAG,"分享取消了");
            ToastUtils.showAppToast(getApplicationContext(),getString(R.string.share_cancle));
        }
    };

    //分享面板点击监听
    public ShareBoardlistener shareBoardListener = new ShareBoardlistener() {

        // Picks what to share from the shared fields in a fixed order: the custom button, then
        // text, then the jump-URL check, then image or link.
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // The capture dialog is closed on every click, before any branch returns.
            dismissShareDialog();//取消分享窗口

            LogUtil.d(TAG, "shareBoardlistener onclick");
            // A null SHARE_MEDIA means one of the custom buttons was pressed, and only the
            // copy-link keyword is handled.
            if (share_media == null) {//此处为自定义类型点击
                LogUtil.d(TAG, "shareBoardlistener 自定义类型");
                if (snsPlatform.mKeyword.equals("copy_link")) {
                    if (shareEntity != null && StringUtils.isNotEmpty(shareEntity.getJumpUrl())){
                        AppUtils.copyToClipboard(getApplicationContext(),shareEntity.getJumpUrl());
                        ToastUtils.showAppToast(getApplicationContext(),getString(R.string.copy_success));
                    } else {
                        ToastUtils.showAppToast(getApplicationContext(),getString(R.string.try_later));
                    }
                }
                return;
            }
            // The installed check only decides whether to log. The share goes ahead either way.
            if (PlatformUtils.isPlatformInstalled(share_media.getName(), getActivity())) {
                LogUtil.d(TAG, "shareBoardlistener 分享——>" + new Gson().toJson(snsPlatform) + "    " + share_media);
            }
            // Text shares are checked before the jump-URL check, so a game text share with an
            // empty jump URL still goes out.
            if (shareEntity != null && StringUtils.isNotEmpty(shareEntity.getTitle()) && shareType == SHARE_TYPE_TEXT) {
                LogUtil.d(TAG, "分享类型是——>文本   " + shareEntity.getTitle());
                new ShareAction(BrowserActivity.this).setPlatform(share_media).withText(shareEntity.getTitle()).
                setCallback(umShareListener).share();
               return;
            }
            // For example, shareLink with no jump URL stops here with a toast, while
            // shareGameImage, whose isGameShare is true, passes on to the image branch.
            if (shareEntity == null || StringUtils.isEmpty(shareEntity.getJumpUrl())) {
                if (!isGameShare){
                    LogUtil.d(TAG, "分享内容或者链接为空，进行了返回，分享终止");
                    ToastUtils.showToast(getActivity(), getString(R.string.try_later));
                    return;
                }
            }

            LogUtil.d(TAG, "分享的内容——>" + new Gson().toJson(shareEntity));
            // Loading is shown here and hidden inside shareBitmap, which hides it before its own
            // null check.
            if (shareType == SHARE_TYPE_IMAGE){
                //截图分享
                showLoading();
                if (!isGameShare){
                    MobclickAgent.onEvent(mContext,"invite_chooseSharePlatform");
                    shareBitmap(shareBitmap, share_media);
                } else {
                    if (StringUtils.isEmpty(base64Image)){
                        return;
                    }
                    Bitmap bitmap = null;
                    try {
                        // Base64.decode throws on malformed input, which the catch turns into a
                        // toast. Bytes that are not an image make decodeByteArray return null, and
                        // shareBitmap then ends quietly.
                        byte[] imgBytes = Base64.decode(base64Image, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                    } catch (Exception e){
                        e.printStackTrace();
                        dismissLoading();
                        ToastUtils.showToast(BrowserActivity.this,getString(R.string.share_fail_for_analyze_fail));
                        return;
                    }

                    shareBitmap(bitmap, share_media);
                }
            } else if (shareType == SHARE_TYPE_LINK){
                //链接分享
                MobclickAgent.onEvent(mContext,"invite_chooseSharePlatform");
                // The share text falls back to a generic string, but the web card's title is set
                // from the raw entity title, which may be empty.
                String title = StringUtils.isNotEmpty(shareEntity.getTitle()) ? shareEntity.getTitle() : getString(R.string.share);
                UMWeb web = new UMWeb(shareEntity.getJumpUrl());
                // The thumbnail uses the entity's icon URL when there is one, otherwise the
                // bundled share icon.
                UMImage thumb = StringUtils.isNotEmpty(shareEntity.getIconUrl()) ?
                        new UMImage(getActivity(), shareEntity.getIconUrl()) : new UMImage(getActivity(), R.mipmap.icon_for_share);
                web.setTitle(shareEntity.getTitle());//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(shareEntity.getContent());//描述
                new ShareAction(getActivity()).setPlatform(share_media).withText(title).setCallback(umShareListener).withMedia(web).share();
            }
        }
    };

    /***
     * 原生分享图片
     *
     * @param bitmap 要分享的图片
     */
    private void shareBitmap(Bitmap bitmap, SHARE_MEDIA share_media) {
        // Hiding loading before the null check ends the spinner on every path that reaches this
        // method, including a failed decode.
        dismissLoading();//关闭进度条
        if (bitmap == null) {
            return;
        }
        // The same bitmap is used for both the image and its thumbnail, and the image uses quality
        // compression.
        UMImage umImage = new UMImage(getActivity(), bitmap);
        UMImage thumb = new UMImage(getActivity(), bitmap);
        umImage.compressStyle = UMImage.CompressStyle.QUALITY;
        umImage.setThumb(thumb);
        String title = shareEntity != null && StringUtils.isNotEmpty(shareEntity.getTitle()) ? shareEntity.getTitle() : getString(R.string.share);

        new ShareAction(getActivity()).setPlatform(share_media).withText(title).withMedia(umImage).setCallback(umShareListener).share();
    }

    /**
     * The order matters: the header and the intent extras are set up first, then the WebView and
     * its clients are built and attached to webViewContainer, which onCreate must assign first.
     * The settings and the load come last.
     */
    private void initWebView() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.webview_default_title));

        initBackButton();

        setCloseVisible(false);

        // The base-class back callback either finishes when the intent asks for it, or opens
        // TabMainActivity without finishing this page.
        setBackClickCallback(true, new ClickCallback() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                if (getIntent() != null && getIntent().getBooleanExtra(Extras.FINISH_CURRENT_PAGE, false)) {
                    finish();
                } else {
                    startActivity(new Intent(getActivity(), TabMainActivity.class));
                }
            }
        });
        if (launchIntent != null) {
            boolean isThirdApp = launchIntent.getBooleanExtra(Extras.THIRD_APP, false);
            // Third-party launches hide the whole title section, and initImmersive later reads
            // that visibility.
            if (isThirdApp) {
                LogUtil.d(TAG, "判定是第三方应用来源");
                findViewById(R.id.titleSectionLayout).setVisibility(View.GONE);
            }

            title = launchIntent.getStringExtra(Extras.TITLE);
            if (StringUtils.isNotEmpty(title)) {
                titleView.setText(title);
            }

            thirdPackageName = launchIntent.getStringExtra(Extras.THIRD_PACKAGE_NAME);

            downloadUrl = launchIntent.getStringExtra(Extras.DOWNLOAD_URL);
        }
        webView = new WebView(this, null);
        webHelper = new WebHelper(this);
        jsBridge = new JsBridge(this, null);
        // Records each navigation target in url and the share entity's jump URL so that copy-link
        // and link shares use the page being shown. Returning false lets the WebView load the URL
        // itself.
        pageClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (StringUtils.isNotEmpty(url)) {
                    BrowserActivity.this.url= url;
                    if (shareEntity != null){
                        shareEntity.setJumpUrl(url);
                    }
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // JavaScript is switched on again at both start and finish of every page, on top
                // of the setting made in initWebView.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                dismissLoading();//页面加载完成后，无论是否有加载动画，都关闭菊花

                //注入JS脚本
                PageScripts.inject(view);

                LogUtil.d(TAG, "onPageFinished ——>" + System.currentTimeMillis());
                // The page's title is shown only when the intent supplied none, so an explicit
                // title stays fixed across navigations.
                if (view != null && StringUtils.isNotEmpty(view.getTitle()) && StringUtils.isEmpty(title)) {
                    LogUtil.d(TAG, "onPageFinished  标题——>" + view.getTitle());
                    titleView.setText(view.getTitle());
                }

                // Each finished load makes the share icon visible again, unless the page has
                // hidden it through showShareIcon.
                initRightIcon(BrowserActivity.this.url, view.getTitle());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL decision is left to DialogUtil, which gets the handler to proceed or
                // cancel.
                DialogUtil.handleSslError(getActivity(), handler);
            }
        };
        chromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // This closes loading as well as onPageFinished does, so whichever of the two
                // arrives first ends the spinner.
                if (progressBar != null && newProgress >= 100) {
                    dismissLoading();//页面加载完成后，无论是否有加载动画，都关闭菊花
                }
            }

            //For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true means the app owns the request and must answer it through
                // onReceiveValue, which onActivityResult does.
                BrowserActivity.this.filePathCallbacks = filePathCallback;
                launchImageChooser();
                return true;
            }


            //旧版本系统的文件选择回调
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                // These overloads have no @Override because the public WebChromeClient does not
                // declare them. All three store the single-Uri callback that the else branch of
                // onActivityResult answers.
                filePathCallback = uploadMsg;
                launchImageChooser();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

                filePathCallback = uploadMsg;
                launchImageChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                filePathCallback = uploadMsg;
                launchImageChooser();
            }
        };

        // The WebView is built in code and put into the layout container so that onDestroy can
        // detach and destroy it on its own terms.
        webViewContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        webView.setBackgroundResource(android.R.color.transparent);
        initProgressBar();

        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        // Every @JavascriptInterface method of JsBridge becomes callable from page script as
        // app.methodName(...).
        webView.addJavascriptInterface(jsBridge, "app");
        WebSettings mSettings = webView.getSettings();
        mSettings.setAllowFileAccess(true);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mSettings.setSupportZoom(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setSupportMultipleWindows(false);
        // The app cache, database and geolocation stores live in private app directories created
        // by getDir, and the app cache size is unbounded.
        mSettings.setAppCacheEnabled(true);

        //缓存模式如下：
        //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


        mSettings.setDatabaseEnabled(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setJavaScriptEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setGeolocationEnabled(true);
        mSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        mSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        mSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        mSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On 5.0 and later, an HTTPS page is not allowed to load HTTP subresources.
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        long startTime = System.currentTimeMillis();
        LogUtil.d(TAG, "开始加载，url——>" + url);
        // A plain substring test is used, so "hideTitleBar=1" anywhere in the URL hides the bar.
        // This must run before initImmersive, which reads the bar's visibility.
        if (StringUtils.isNotEmpty(url) && url.contains("hideTitleBar=1")){//判定是否需要隐藏标题栏
            findViewById(R.id.titleSectionLayout).setVisibility(View.GONE);
        }

        webView.loadUrl(url);

        // Only the initial URL is parsed for the button text. Later navigations do not change
        // rightButtonText.
        resolveRightButtonTextFromUrl(url);

        LogUtil.d(TAG, "时间——> " + System.currentTimeMillis() + "   花费时间——>" + (System.currentTimeMillis() - startTime));
        // The cookie sync runs after loadUrl. On 5.0 and later, third-party cookies are also
        // accepted for this WebView.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * onProgressChanged dismisses loading only once this field is set, so it has to be set during
     * initWebView.
     */
    private void initProgressBar() {
        this.progressBar = findViewById(R.id.progressBar1);
        this.progressBar.setMax(100);
        this.progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.color_progressbar));
    }

    @Override
    public void onBackPressed() {
        // This runs only when onKeyDown did not consume back for WebView history. A page opened by
        // a push also opens the tabs as it closes.
        super.onBackPressed();
        if (returnToTab) {
            startActivity(new Intent(getActivity(), TabMainActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets a translucent window format, then forces hardware acceleration on API levels that
        // support it, ignoring any failure to parse the SDK string.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 开启硬件加速
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception ex) {
        }
        setContentView(R.layout.activity_webview);

        launchIntent = getIntent();
        // The URL extra is tried first and the push jump URL second.
        url = launchIntent.getStringExtra(Extras.URL);

        if (StringUtils.isEmpty(url)) {
            LogUtil.d(TAG,"设置push推送的跳转");
            url = launchIntent.getStringExtra(Extras.JUMP_URL);
        }

        // Must be assigned before initWebView, which adds the WebView to this container.
        webViewContainer = findViewById(R.id.webView1);

        initWebView();

        // Runs after initWebView because immersive mode depends on whether that method hid the
        // title section.
        initImmersive();
        // Turning on EventBus is what lets receiveMessage get WebviewEvent posts, including sticky
        // ones posted earlier.
        setEventBusEnabled(true);
    }


    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before it is destroyed further down.
        if (webViewContainer != null) {
            webViewContainer.removeAllViews();
            webViewContainer = null;

            LogUtil.d(TAG, "执行了webview父布局的销毁处理");
        }

        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar = null;
        }


        if (null != webView) {
            LogUtil.i(TAG , "postMessage调用了");
            // The sticky event with the current URL is posted before the WebView is destroyed, so
            // a page that registers later still receives it through receiveMessage.
            EventBus.getDefault().postSticky(new WebviewEvent(url));
            webView.stopLoading();
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
            LogUtil.d(TAG, "执行了webview的销毁处理");
        }
        // The capture dialog and the web helper are released before super.onDestroy, and the share
        // library after it.
        if (shareDialog != null) {
            shareDialog.release();
        }
        if (shareBitmap != null){
            shareBitmap = null;
        }
        if (webHelper != null) {
            webHelper.release();
        }
        super.onDestroy();

        UMShareAPI.get(this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and leaves the activity only when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            // step to previous page
            webView.goBack();
            return true;
        } else {
            // exit activity
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        final String jumpUrl = IntentUtils.getString(intent, Extras.JUMP_URL);
        if (StringUtils.isNotEmpty(jumpUrl)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "解析出来要加载的push 跳转地址是——>" + jumpUrl);
                    returnToTab = true;
                    webView.loadUrl(jumpUrl);
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the data Uri of the new intent is loaded. getIntent still returns the original
        // intent, so NEED_RELOAD and the other extras keep their first values.
        if (intent == null || webView == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            webView.loadUrl(uri.toString());
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads the current page when the launch intent asked for it with NEED_RELOAD.
        if (webView != null && getIntent() != null && getIntent().getBooleanExtra(Extras.NEED_RELOAD, false)) {
            webView.reload();
        }
    }

    /**
     * 当前页面回到前台
     */
    @Override
    public void onStart() {
        super.onStart();
        if (webView != null) {
            // Calls the page's webViewWillAppear function on each start. A page without that
            // function only produces a script error inside the page.
            webView.loadUrl("javascript:webViewWillAppear();");
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void receiveMessage(WebviewEvent event) {
        if (webView != null && event != null) {
            LogUtil.i(TAG, "receiveMessage进行回传调用");
            webView.evaluateJavascript("receiveMessage(" + OuterBrowserActivity.toJsArgument(event.getMessage()) + ")", null);
        }
    }

    @Override
    public void checkPermissions() {
        checkAllPermissions = true;
        super.checkPermissions();
    }

    @Override
    public void initImmersive() {
        // Immersive mode is used only when the title section has been hidden by a third-party
        // launch or by hideTitleBar=1.
        if (findViewById(R.id.titleSectionLayout).getVisibility() == View.VISIBLE) {

        } else {
            setImmersive();//如果没有标题栏就沉浸式
        }
    }

    ///////////////////////////////////Javascript Bridge////////////////////////////////////

    public class JsBridge {
        /**
         * initWebView builds the bridge with this activity as context and null image URLs.
         */
        public Context context;
        public String[] imageUrls;

        public JsBridge(Context context, String[] imageUrls) {
            this.context = context;
            this.imageUrls = imageUrls;
        }

        @JavascriptInterface
        public void enterSac() {
            LogUtil.d(TAG, "enterSac");

        }

        @JavascriptInterface
        public String getAppInfo() {
            return AppUtils.getAppInfo(context);
        }

        @JavascriptInterface
        public String getO() {
            String token = "";
            // WebView.getUrl must run on the UI thread, so the lookup runs there as a FutureTask,
            // and get() blocks the bridge thread until it finishes. The token is returned only
            // when UrlChecker.isTrusted accepts the current page URL. Otherwise, or on any
            // exception, the result is an empty string.
            FutureTask<String> pageUrlTask = new FutureTask<>(() -> webView != null ? webView.getUrl() : null);
            runOnUiThread(pageUrlTask);
            try {
                if (UrlChecker.isTrusted(pageUrlTask.get())) {
                    token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "getToken");
            return token;
        }

        @JavascriptInterface
        public String getApiAddress() {
            // Cuts the stored address at its first "report/". For example, "base/report/v1" splits
            // into "base/" and "v1", and "base/" is returned. An address that begins with
            // "report/" gives an empty first part and is returned unchanged.
            String currentApiAddress = SpUtil.getString(getApplicationContext(), Extras.SP_CURRENT_API_ADDRESS, "");

            LogUtil.d(TAG, "getApiAddress——>" + currentApiAddress);
            if (StringUtils.isNotEmpty(currentApiAddress)&& currentApiAddress.contains("report/")){
                String[] addressArray = currentApiAddress.split("report/");
                if (addressArray != null && StringUtils.isNotEmpty(addressArray[0])){
                    currentApiAddress = addressArray[0];
                }
            }
            return currentApiAddress;
        }

        @JavascriptInterface
        public void switchLang(String langValue) {
            // After the locale is set, TabMainActivity starts with NEW_TASK and CLEAR_TASK, which
            // clears the task this activity belongs to.
            if (StringUtils.isEmpty(langValue) || context == null) {
                return;
            }
            LogUtil.d(TAG, "手动要设置的语言——>" + langValue);
            try {
                LocaleWrapper.setLocale(context, langValue);
                Intent intent = new Intent(context,TabMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void updateTitle(final String title){
            LogUtil.d(TAG,"updateTitle——>"+title);
            // The view update hops to the UI thread, and the share icon is refreshed along with
            // the new title.
            if (StringUtils.isNotEmpty(title) && BrowserActivity.this.titleView != null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BrowserActivity.this.titleView.setText(title);
                        if (shareEntity != null) {
                            initRightIcon(url, title);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void selectTabBar(String info){
            try {
                // Expects JSON such as {"tabBarIndex":1}, which opens TabMainActivity at position
                // 1. A missing key does nothing, and malformed JSON is caught and logged.
                JSONObject jsonObject = new JSONObject(info);
                if (jsonObject.has("tabBarIndex")){
                    int tabIndex= jsonObject.getInt("tabBarIndex");
                    LogUtil.i(TAG , "selectTabBar->"+tabIndex);
                    startActivity(new Intent(getActivity(),TabMainActivity.class).putExtra(Extras.SELECT_POSITION,tabIndex));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void setStatusBarTextIsBlack(final String isBlack){
            LogUtil.i(TAG , "setStatusBarTextIsBlack->"+isBlack);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the exact string "1" selects dark status-bar text, and any other value
                    // selects light text.
                    AppBridgeUtils.setStatusBarDark(getActivity(),"1".equals(isBlack));
                }
            });
        }

        @JavascriptInterface
        public void refreshData(String json){
            if (json == null) return;
            LogUtil.i(TAG , "refreshData->"+json);
            UserInfoEntity.transferToUserInfoDaoDataAndSave(json);
        }

        @JavascriptInterface
        public void postMessage(String message) {
            LogUtil.i(TAG , "postMessage调用了");
            // Posted as sticky, so every registered receiveMessage gets it, including this
            // activity's own, and so does any page that registers later.
            EventBus.getDefault().postSticky(new WebviewEvent(message));
        }

        @JavascriptInterface
        public void openWebView(String pageJson) {
            LogUtil.d(TAG, "openWebView");
            if (StringUtils.isEmpty(pageJson)) {
                return;
            }

            LogUtil.d(TAG, "openWebView " + pageJson);
            PageEntity pageEntity = null;
            try {
                // A parse failure leaves pageEntity null, and the method then returns before
                // opening anything.
                pageEntity = new Gson().fromJson(pageJson, PageEntity.class);
            } catch (ClassCastException | JsonParseException e) {
                e.printStackTrace();
            }
            if (pageEntity == null) {
                LogUtil.d(TAG, "openWebView 解析对象失败");
                return;
            }

            if (StringUtils.isNotEmpty(pageEntity.getUrl())) {
                String title = getString(R.string.webview_default_title);
                // The page title is used only when it is non-empty, otherwise the default webview
                // title.
                if (StringUtils.isNotEmpty(pageEntity.getTitle()) && titleView != null) {
                    title = pageEntity.getTitle();
                }

                // Opens a separate BrowserActivity with the new URL and title, so the current page
                // and its history stay underneath it.
                startActivity(new Intent(BrowserActivity.this, BrowserActivity.class)
                        .putExtra(Extras.URL, ""+pageEntity.getUrl())
                        .putExtra(Extras.TITLE, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        }

        @JavascriptInterface
        public void identityAuth() {
            startIdentityAuth();
        }

        @JavascriptInterface
        public void openApp() {
            if (StringUtils.isNotEmpty(thirdPackageName)) {
                // For example, "pkg,pkg.Main" gives two parts and launches that component, while
                // "pkg" or "a,b,c" shows the failure toast.
                String packageNameArray[] = thirdPackageName.split(",");
                String packageName = "";
                String className = "";
                if (packageNameArray.length == 2) {
                    if (StringUtils.isNotEmpty(packageNameArray[0]) && StringUtils.isNotEmpty(packageNameArray[1])) {
                        packageName = packageNameArray[0];
                        className = packageNameArray[1];
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.obtain_open_address_fail_and_try_later));
                        return;
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_open_address_fail_and_try_later));
                    return;
                }
                launchApp(packageName, className);
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.obtain_open_address_fail_and_try_later));
            }
        }

        @JavascriptInterface
        public boolean doAppInfoController(String actionName) {
            return AppBridgeUtils.openAppInfo(getActivity(), actionName);
        }

        @JavascriptInterface
        public void interfaceJump(String jumpName) {
            AppBridgeUtils.jumpInterface(getActivity(), jumpName);
        }

        @JavascriptInterface
        public void closeWebView() {
            BrowserActivity.this.finish();
        }

        @JavascriptInterface
        public void jumpToAppList() {
            // Opens the tabs at position 2 through the same SELECT_POSITION extra that
            // selectTabBar uses.
            startActivity(new Intent(getActivity() , TabMainActivity.class).putExtra(Extras.SELECT_POSITION , 2));
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            // The prefix test passes both http and https URLs and rejects anything else with a
            // toast.
            if (StringUtils.isNotEmpty(url) && url.startsWith("http")) {
                AppUtils.openUrl(getActivity(), url);
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.obtain_dowload_address_fail_and_try_later));
            }

        }

        @JavascriptInterface
        public void shareLink(String shareJson){
            LogUtil.d(TAG, "shareLink");
            if (StringUtils.isEmpty(shareJson)) {
                return;
            }

            LogUtil.d(TAG, "shareLink " + shareJson);
            try {
                // Link shares set isGameShare to false, so the board listener requires a jump URL,
                // and the board opened includes the copy-link button.
                shareEntity = new Gson().fromJson(shareJson, ShareEntity.class);
            } catch (ClassCastException | JsonParseException e) {
                e.printStackTrace();
            }
            if (shareEntity == null) {
                LogUtil.d(TAG, "shareLink 解析对象失败");
                return;
            }

            isGameShare = false;
            shareType = SHARE_TYPE_LINK;
            MobclickAgent.onEvent(mContext , "invite_shareEventFromH5");
            showUmengShare();
        }

        @JavascriptInterface
        public void shareCapture(String shareJson) {
            LogUtil.d(TAG, "shareCapture");
            if (StringUtils.isEmpty(shareJson)) {
                return;
            }
            LogUtil.d(TAG, "shareCapture " + shareJson);
            try {
                shareEntity = new Gson().fromJson(shareJson, ShareEntity.class);
            } catch (ClassCastException | JsonParseException e) {
                e.printStackTrace();
            }
            // A capture needs a web URL that starts with http. captureAndShare checks this again
            // before it builds the dialog.
            if (shareEntity == null || StringUtils.isEmpty(shareEntity.getWebUrl()) || !shareEntity.getWebUrl().startsWith("http")) {
                LogUtil.d(TAG, "shareCapture 解析对象失败");
                return;
            }

            isGameShare = false;
            shareType = SHARE_TYPE_IMAGE;
            // Without storage permission the capture is not started, and only the permission
            // request is made.
            if (storagePermissionGranted) {
                LogUtil.d(TAG, "已获取存储权限");
                MobclickAgent.onEvent(mContext , "invite_shareEventFromH5");
                BrowserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        captureAndShare(shareEntity.getWebUrl());
                    }
                });
            } else {
                LogUtil.d(TAG, "未获取存储权限，需要申请");
                requestStoragePermission();
            }

        }

        @JavascriptInterface
        public void shareGameText(String text){
            LogUtil.d(TAG, "shareText——>"+text);
            if (StringUtils.isEmpty(text)){
                return;
            }
            isGameShare = true;
            shareType = SHARE_TYPE_TEXT;

            // A fresh entity holding only the title makes the board listener take its text branch.
            shareEntity = new ShareEntity();
            shareEntity.setTitle(text);
            shareEntity.setContent("");
            shareEntity.setIconUrl("");
            shareEntity.setJumpUrl("");
            showUmengShare();
        }

        @JavascriptInterface
        public void shareGameImage(String base64String){
            LogUtil.d(TAG, "base64String:"+base64String);
            if (StringUtils.isEmpty(base64String)){
                ToastUtils.showToast(BrowserActivity.this,getString(R.string.share_fail_for_content_is_null));
                return;
            }

            // The string is kept as it is and decoded only when a platform is picked. With
            // permission missing, the board is not opened.
            base64Image = base64String;
            isGameShare = true;
            shareType = SHARE_TYPE_IMAGE;
            if (storagePermissionGranted) {
                LogUtil.d(TAG, "已获取存储权限");
                showUmengShare();
            } else {
                LogUtil.d(TAG, "未获取存储权限，需要申请");
                requestStoragePermission();
            }
        }

        @JavascriptInterface
        public void showShareIcon(boolean show){//是否显示分享icon
            // Only hiding happens here. Passing true just allows the next initRightIcon call to
            // show the icon again.
            shareIconVisible = show;
            BrowserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView rightIv = findViewById(R.id.rightIv);
                    if (rightIv != null && !shareIconVisible){
                        rightIv.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void transferShareParams(String shareJson) {
            //接收分享参数，但是不立马调用分享面板
            LogUtil.d(TAG, "transferShareParams——>"+shareJson);
            try {
                // The entity is stored without opening a board. shareType keeps its previous
                // value, and the right-icon click later shares with whatever type was last set.
                shareEntity = new Gson().fromJson(shareJson, ShareEntity.class);
            } catch (ClassCastException | JsonParseException e) {
                e.printStackTrace();
            }
            if (shareEntity == null) {
                LogUtil.d(TAG, "transferShareParams 解析对象失败");
                return;
            }

            isGameShare = false;
        }

        @JavascriptInterface
        public void openImage(String src) {
            if (StringUtils.isEmpty(src)) {
                return;
            }
            Intent intent = new Intent();
            // The viewer gets a one-element array holding only the clicked image, which is also
            // the current image.
            String[] img_urls = new String[1];
            img_urls[0] = src;
            intent.putExtra("imageUrls", img_urls);
            intent.putExtra("curImageUrl", src);
            intent.setClass(context, PhotoBrowserActivity.class);
            context.startActivity(intent);
            if (imageUrls != null) {
                for (int i = 0; i < imageUrls.length; i++) {
                    Log.e("图片地址" + i, imageUrls[i]);
                }
            }
        }

        @JavascriptInterface
        public void downLoadApp() {
            // Uses the DOWNLOAD_URL extra read in initWebView, so it works only when the launching
            // intent supplied one.
            if (StringUtils.isNotEmpty(downloadUrl)) {
                AppUtils.openUrl(getActivity(), downloadUrl);
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.obtain_dowload_address_fail_and_try_later));
            }
        }

        @JavascriptInterface
        public void getWebViewConfigUrlString(final String url) {
            LogUtil.d(TAG, "getWebViewConfigUrlString");
            LogUtil.d(TAG, "getWebViewConfigUrlString——>  " + url + "  " + rightButtonText);
            if (StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(rightButtonText)){
                // The right button opens another BrowserActivity at the given URL with this page's
                // title. An empty URL or empty button text hides the button.
                setRightButton(true , rightButtonText, new ClickCallback() {
                    @Override
                    public void onBackClick() {
                        super.onBackClick();
                        startActivity(new Intent(getActivity(), BrowserActivity.class)
                                .putExtra(Extras.URL, url)
                                .putExtra(Extras.TITLE,BrowserActivity.this.title));
                    }
                });
            } else {
                setRightButton(false ,"" , null);
            }
        }

    }

    /**
     * 打开应用内置的activity
     *
     * @param packageName 包名
     * @param className   类名
     */
    private void launchApp(String packageName, String className) {
        // Builds an explicit launcher intent for the given component. A missing app makes
        // startActivity throw, which ends in the not-installed toast.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("HomeFragment", "手机上未安装该应用");
            ToastUtils.showToast(getActivity(), getString(R.string.not_install_app));
        }
    }

    private void resolveRightButtonTextFromUrl(String url) {
        LogUtil.d(TAG, "resolveRightButtonTextFromUrl");
        if (StringUtils.isEmpty(url)) {
            return;
        }

        // For example, a query "a=1&bannerRightButtonText=Go%20now&b=2" splits into two parts. The
        // second part is cut at "&" to "Go%20now" and decoded to "Go now". If the key appears
        // twice the split has three parts, and the URL is ignored.
        String[] bannerRightButtonTextArray = url.split("bannerRightButtonText=");
        if (bannerRightButtonTextArray != null && bannerRightButtonTextArray.length == 2
                && StringUtils.isNotEmpty(bannerRightButtonTextArray[1])) {
            rightButtonText = bannerRightButtonTextArray[1];
            if (bannerRightButtonTextArray[1].contains("&")) {
                String[] newBannerRightButtonTextArray = bannerRightButtonTextArray[1].split("&");
                if (newBannerRightButtonTextArray != null && StringUtils.isNotEmpty(newBannerRightButtonTextArray[0])) {
                    rightButtonText = newBannerRightButtonTextArray[0];
                }
            }
            try {
                LogUtil.d(TAG, "decode ");
                rightButtonText = URLDecoder.decode(rightButtonText, "utf-8");
                LogUtil.d(TAG, "rightButtonText ——> " + rightButtonText);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 截屏
     *
     * @param captureUrl 截屏页面的路径
     */
    private void captureAndShare(final String captureUrl) {
        // Repeats the bridge's URL check, because this method builds the capture dialog straight
        // from shareEntity.
        if (shareEntity == null
                || StringUtils.isEmpty(shareEntity.getWebUrl())
                || !shareEntity.getWebUrl().startsWith("http")) {
            ToastUtils.showToast(getActivity(), getString(R.string.try_later));
            return;
        }
        showLoading();
        shareDialog = new ShareDialog(getActivity(),
                getWindow().getDecorView(),
                captureUrl,
                new ShareDialog.CaptureListener() {
                    @Override
                    public void onCaptured(final Bitmap bitmap) {
                        // The capture may be reported off the UI thread, so the bitmap is stored
                        // and loading is closed there. The board opens 300 ms later through the
                        // WebView, and is skipped if the WebView has already been destroyed.
                        BrowserActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                shareBitmap = bitmap;
                                if (webView != null) {
                                    webView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            initShareBoard();
                                        }
                                    }, 300);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * The board listener can call this from any thread, so the dismiss itself is posted to the UI
     * thread.
     */
    private void dismissShareDialog(){
        if (shareDialog != null){
            BrowserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.dismiss();
                }
            });
        }
    }

    private void initRightIcon(String url, String title) {
        ImageView rightIv = findViewById(R.id.rightIv);
        if (rightIv != null && shareIconVisible) {
            rightIv.setVisibility(View.VISIBLE);
            // A click opens initShareBoard without the copy-link button and uses whatever
            // shareEntity and shareType are current at that moment.
            rightIv.setOnClickListener(v -> initShareBoard());
        }
    }

}
