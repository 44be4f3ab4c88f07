/*
 * Hosts one WebView that shows the first of its URLs and exposes a JavaScript bridge under the
 * name "app". URLs arrive through the "urls" argument or through loadUrls and refresh; they are
 * kept in urls and loaded as soon as the view exists. currentUrl follows navigation so that
 * getToken can judge the page shown. Pages exchange messages as sticky WebviewEvents: postMessage
 * posts one, and receiveMessage on every registered fragment passes it into its page. EventBus
 * registration spans onCreate to onDestroy, while the WebView lives only between onCreateView and
 * onDestroyView.
 */
package com.alpha.exmt.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.activity.photobrowser.PhotoBrowserActivity;
import com.alpha.exmt.dao.AppCache;
import com.alpha.exmt.dao.PageEntity;
import com.alpha.exmt.dao.eventbus.WebviewEvent;
import com.alpha.exmt.dao.local.UserInfoEntity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import app.common.core.util.AppUtils;
import app.common.core.util.DialogUtil;
import app.common.core.util.LogUtil;
import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.common.core.util.bridge.AppBridgeUtils;
import app.common.core.util.locale.LocaleWrapper;
import app.common.core.util.security.UrlChecker;
import app.common.core.util.web.WebHelper;
import app.common.core.web.helper.WebPageHelper;

/** A web page inside a screen: a WebView with the "app" JavaScript bridge showing the first URL it is given. */
public class BrowserFragment extends Fragment
{
    public static final String TAG = "BrowserFragment";

    /**
     * Arguments key for the String array of URLs; newInstance always puts a one-element array
     * under it.
     */
    public static final String ARG_URLS = "urls";

    public WebView webView;

    /**
     * Starts empty rather than null so length checks need no null test; only urls[0] is ever
     * loaded.
     */
    public String[] urls = new String[0];

    /** The page shown now (follows the links the user opens inside the page). */
    public String currentUrl = "";

    public JsBridge jsBridge;

    public static BrowserFragment newInstance(String url)
    {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_URLS, new String[]{url});
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The urls.length == 0 check lets URLs set through loadUrls before onCreate win over the
        // ones in the arguments.
        if (getArguments() != null && getArguments().getStringArray(ARG_URLS) != null && urls.length == 0)
        {
            urls = getArguments().getStringArray(ARG_URLS);
        }
        // Registered here and not in onCreateView, so events keep arriving while the view is torn
        // down and rebuilt; receiveMessage checks webView for null for that reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout root = new FrameLayout(inflater.getContext());
        webView = new WebView(inflater.getContext());
        WebHelper.configure(webView);
        jsBridge = new JsBridge();
        // The interface must be added before the first loadUrl below, because a newly added
        // JavaScript interface only appears on pages loaded afterwards.
        webView.addJavascriptInterface(jsBridge, "app");
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Only records the target for getToken; returning false lets the WebView load the
                // link itself, so navigation stays inside this fragment.
                if (StringUtils.isNotEmpty(url))
                {
                    currentUrl = url;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                WebPageHelper.handlePageFinished(view);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Whether to proceed or cancel is left to DialogUtil, which is handed the handler
                // and the hosting activity.
                DialogUtil.handleSslError(getActivity(), handler);
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Covers URLs set before the view existed; URLs that arrive later are loaded by loadUrls
        // directly.
        if (urls.length > 0)
        {
            load(urls[0]);
        }
        return root;
    }

    @Override
    public void onDestroyView()
    {
        // Destroyed here because onCreateView builds a new one; the null marks the gap, so
        // loadUrls only stores URLs and refresh and receiveMessage do nothing meanwhile.
        if (webView != null)
        {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the register in onCreate; without it the bus would keep a reference to a dead
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Keeps the URLs and shows the first one (at once if the page exists, else when it is created). */
    public void loadUrls(String[] urls)
    {
        // Null or empty input keeps the previous URLs and the page shown.
        if (urls == null || urls.length == 0)
        {
            return;
        }
        this.urls = urls;
        // Without a view the URLs wait in this.urls until onCreateView loads them.
        if (webView != null)
        {
            load(urls[0]);
        }
    }

    /** With URLs, shows them; without, reloads the page shown (or loads the kept URL if none is shown yet). */
    public void refresh(String[] urls)
    {
        if (urls != null && urls.length > 0)
        {
            loadUrls(urls);
        }
        else if (webView != null)
        {
            // Loads the kept URL when nothing has been loaded yet; otherwise reload repeats
            // whatever page is shown, including one reached through a link.
            if (StringUtils.isEmpty(currentUrl) && this.urls.length > 0)
            {
                load(this.urls[0]);
            }
            else
            {
                webView.reload();
            }
        }
    }

    /** Hands a message of another page to this page's receiveMessage(...). */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void receiveMessage(WebviewEvent event)
    {
        // Because the event is sticky, registering in onCreate delivers the last message at once,
        // but webView is still null then, so that delivery is dropped here.
        if (webView != null && event != null)
        {
            LogUtil.d(TAG, "receiveMessage->" + event.getMessage());
            // Gson.toJson turns the message into a quoted, escaped string literal, so a message hi
            // becomes receiveMessage("hi"); a null message becomes receiveMessage(null). The
            // fragment whose page posted also receives its own message.
            webView.evaluateJavascript("receiveMessage(" + new Gson().toJson(event.getMessage()) + ")", null);
        }
    }

    private void load(String url)
    {
        // Set before loading, so getToken judges the page about to load rather than the previous
        // one.
        currentUrl = url;
        LogUtil.d(TAG, "load->" + url);
        webView.loadUrl(url);
    }

    /** The bridge object "app" that the tab pages call. */
    public class JsBridge
    {
        @JavascriptInterface
        public String getAppInfo()
        {
            return AppUtils.getAppInfo(getContext());
        }

        @JavascriptInterface
        public String getO()
        {
            try
            {
                // Any failure along the chain, such as no cached user, yields an empty string.
                return AppCache.getInstance().cacheDataRoot.userInfoDao.token;
            }
            catch (Exception e)
            {
                return "";
            }
        }

        @JavascriptInterface
        public String getToken()
        {
            // The token goes out only when UrlChecker accepts the page currently shown; any other
            // page receives an empty string.
            return UrlChecker.isTrusted(currentUrl) ? getO() : "";
        }

        @JavascriptInterface
        public String getVersion()
        {
            return AppUtils.getVersionName(getContext());
        }

        @JavascriptInterface
        public String getApiAddress()
        {
            // Returns an empty string if the setting was never written.
            return SpUtil.getString(getContext(), "sp_current_api_address", "");
        }

        @JavascriptInterface
        public void refreshData(String json)
        {
            if (json != null)
            {
                // The page hands its login state to the app; a changed token or account posts
                // AccountChangeEvent.
                UserInfoEntity.transferToUserInfoDaoDataAndSave(json);
            }
        }

        @JavascriptInterface
        public void switchLang(String lang)
        {
            Context context = getContext();
            if (StringUtils.isEmpty(lang) || context == null)
            {
                return;
            }
            // The locale is stored first; then the main screen starts in a cleared task, so no
            // activity built with the old language survives.
            LocaleWrapper.setLocale(context, lang);
            context.startActivity(new Intent(context, TabMainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        @JavascriptInterface
        public void postMessage(String message)
        {
            // Sticky, so a fragment that registers later still gets the last message; every
            // registered BrowserFragment, this one included, receives it.
            EventBus.getDefault().postSticky(new WebviewEvent(message));
        }

        @JavascriptInterface
        public void openWebView(String json)
        {
            Activity activity = getActivity();
            if (activity == null || StringUtils.isEmpty(json))
            {
                return;
            }
            PageEntity page = new Gson().fromJson(json, PageEntity.class);
            // Nothing opens without a URL, and a missing title falls back to the default webview
            // title string.
            if (page != null && StringUtils.isNotEmpty(page.getUrl()))
            {
                activity.startActivity(new Intent(activity, BrowserActivity.class)
                        .putExtra("url", page.getUrl())
                        .putExtra("title", StringUtils.isNotEmpty(page.getTitle()) ? page.getTitle()
                                : activity.getString(R.string.webview_default_title)));
            }
        }

        @JavascriptInterface
        public void selectTabBar(String info)
        {
            try
            {
                // Expects JSON such as {"tabBarIndex":1}; bad JSON or a missing key is only
                // printed.
                int index = new JSONObject(info).getInt("tabBarIndex");
                startMain(index);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void jumpToAppList()
        {
            // Same as selectTabBar with tabBarIndex 2.
            startMain(2);
        }

        @JavascriptInterface
        public void openBrowser(String url)
        {
            Activity activity = getActivity();
            if (activity == null)
            {
                return;
            }
            // Only strings starting with "http", so http and https, go to the external browser;
            // empty or other schemes show the download-address error toast.
            if (StringUtils.isNotEmpty(url) && url.startsWith("http"))
            {
                AppUtils.openUrl(activity, url);
            }
            else
            {
                ToastUtils.show(activity, activity.getString(R.string.obtain_dowload_address_fail_and_try_later));
            }
        }

        @JavascriptInterface
        public void openImage(String src)
        {
            Activity activity = getActivity();
            if (activity == null || StringUtils.isEmpty(src))
            {
                return;
            }
            // Opens a one-image gallery: the list and the current image are the same src.
            activity.startActivity(new Intent(activity, PhotoBrowserActivity.class)
                    .putExtra("imageUrls", new String[]{src})
                    .putExtra("curImageUrl", src));
        }

        @JavascriptInterface
        public void interfaceJump(String name)
        {
            AppBridgeUtils.jumpInterface(getActivity(), name);
        }

        @JavascriptInterface
        public boolean doAppInfoController(String name)
        {
            return AppBridgeUtils.openAppInfo(getActivity(), name);
        }

        @JavascriptInterface
        public void setStatusBarTextIsBlack(final String isBlack)
        {
            final Activity activity = getActivity();
            if (activity != null)
            {
                // Bridge methods run on the WebView's own background thread, so the status bar
                // change is moved to the UI thread; only "1" means black text.
                activity.runOnUiThread(() -> AppBridgeUtils.setStatusBarDark(activity, "1".equals(isBlack)));
            }
        }

        private void startMain(int position)
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                // Restarts TabMainActivity with the tab index in select_position.
                activity.startActivity(new Intent(activity, TabMainActivity.class).putExtra("select_position", position));
            }
        }
    }
}
