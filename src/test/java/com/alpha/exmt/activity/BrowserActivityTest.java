/*
 * Robolectric tests of the two web screens, BrowserActivity and OuterBrowserActivity, mostly
 * through the "app" JavaScript interface that each one adds to its web view. Helpers open a screen
 * through host with url or jumpUrl extras, fetch its bridge object, pop the next started intent,
 * read the latest toast and dialog, and call onPageFinished by hand, because the shadow web view
 * loads nothing. The tests cover extras and lifecycle hooks, SSL prompts, which page addresses get
 * the token, navigation and share calls, messages passed between open pages, and file chooser
 * results.
 */
package com.alpha.exmt.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alpha.exmt.AppHost;
import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.photobrowser.PhotoBrowserActivity;
import com.alpha.exmt.activity.validation.GoogleCodeBuildActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.core.util.SpUtil;
import app.constants.WebUrls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserActivityTest extends AppTestBase {
    /**
     * PAGE is a page under WEB_BASE_URL; MAIN is the class name that started intents are compared
     * with.
     */
    static final String PAGE = WebUrls.WEB_BASE_URL + "page", MAIN = TabMainActivity.class.getName();

    @Before
    public void clearMessages() {
        // Sticky events are cleared so a message left by an earlier test is not delivered to a
        // page opened here.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static Intent url(String url) {
        return new Intent().putExtra("url", url);
    }

    private BrowserActivity open(Intent x) {
        return (BrowserActivity) host.start(x.setClass(app(), BrowserActivity.class));
    }

    private OuterBrowserActivity outer(Intent x) {
        return (OuterBrowserActivity) host.start(x.setClass(app(), OuterBrowserActivity.class));
    }

    private static BrowserActivity.JsBridge js(BrowserActivity a) {
        return (BrowserActivity.JsBridge) shadowOf(a.webView).getJavascriptInterface("app");
    }

    private static OuterBrowserActivity.JsBridge js(OuterBrowserActivity a) {
        return (OuterBrowserActivity.JsBridge) shadowOf(a.mWebView).getJavascriptInterface("app");
    }

    /**
     * Pops the oldest started intent not yet read, or null when there is none; each call uses one
     * up.
     */
    private static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Dialog board() {
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> rows() {
        // Every text in the latest dialog's window, in view order; used to compare share option
        // lists.
        return AppHost.texts(board().getWindow().getDecorView());
    }

    private static void tap(String label) {
        // The toast is reset first, so a toast checked after the tap can only come from this tap.
        ShadowToast.reset();
        ArrayList<View> found = new ArrayList<>();
        board().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches; an absent label throws an out-of-bounds error.
        found.get(0).performClick();
    }

    private static void finish(WebView w) {
        // The shadow web view never finishes a load by itself, so the client's onPageFinished is
        // called directly; the title and right-side buttons are set there.
        shadowOf(w).getWebViewClient().onPageFinished(w, w.getUrl());
    }

    private static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void openPage() {
        String hidden = PAGE + "?hideTitleBar=1";
        // Built by hand so each lifecycle step can be checked on its own; hideTitleBar=1 in the
        // address hides the title bar and sets fullscreen.
        ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class, new Intent(app(), BrowserActivity.class).putExtra("jumpUrl", hidden).putExtra("need_reload", true).putExtra("finish_current_page", true));
        BrowserActivity a = c.create().get();
        ShadowWebView w = shadowOf(a.webView);
        assertEquals(hidden, w.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.webView.getSettings().getMixedContentMode());
        assertEquals(View.GONE, a.findViewById(R.id.titleSectionLayout).getVisibility());
        assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // onStart loads javascript:webViewWillAppear() every time the screen comes into view.
        c.start();
        assertEquals("javascript:webViewWillAppear();", w.getLastLoadedUrl());
        // With need_reload, the restart reloads the page once.
        c.resume().pause().stop().restart();
        assertEquals(1, w.getReloadInvocations());
        finish(a.webView);
        assertEquals(a.webView.getTitle(), a.titleView.getText().toString());
        // While the web view has history, back goes back inside it and the screen stays open;
        // cancel then finishes it.
        w.setCanGoBack(true);
        a.findViewById(R.id.iv_back).performClick();
        assertEquals(1, w.getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());

        BrowserActivity b = open(url(PAGE).putExtra("title", "T"));
        finish(b.webView);
        assertEquals("T", b.titleView.getText().toString());
        // This page was opened without those extras, and cancel here starts the main screen.
        b.findViewById(R.id.tv_cancel).performClick();
        assertEquals(MAIN, screen(next()));
        boolean[] sslResult = new boolean[2];
        // Records which of proceed and cancel was called; the negative button and then the
        // positive one must set both.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { sslResult[0] = true; }
            @Override public void cancel() { sslResult[1] = true; }
        };
        b.pageClient.onReceivedSslError(b.webView, handler, null);
        ((AlertDialog) board()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the click's follow-up work run before the next prompt.
        idle(10);
        b.pageClient.onReceivedSslError(b.webView, handler, null);
        ((AlertDialog) board()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertArrayEquals(new boolean[]{true, true}, sslResult);
        // A pushed message with a jumpUrl extra loads that address in the page already open.
        b.onMessage(new Intent().putExtra("jumpUrl", PAGE + "/push"));
        assertEquals(PAGE + "/push", shadowOf(b.webView).getLastLoadedUrl());
        // With no history, back starts the main screen and finishes this one.
        b.findViewById(R.id.iv_back).performClick();
        assertEquals(MAIN, screen(next()));
        assertTrue(b.isFinishing());
    }

    @Test
    public void outerPage() {
        OuterBrowserActivity o = outer(new Intent().putExtra("jumpUrl", PAGE).putExtra("third_app", true));
        assertEquals(PAGE, shadowOf(o.mWebView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, o.mWebView.getSettings().getMixedContentMode());
        assertEquals(View.GONE, o.findViewById(R.id.titleSectionLayout).getVisibility());
        // The outer screen reads jumpUrl from the extra object inside the JSON body string.
        o.onMessage(new Intent().putExtra("body", "{\"extra\":{\"jumpUrl\":\"" + PAGE + "/push\"}}"));
        assertEquals(PAGE + "/push", shadowOf(o.mWebView).getLastLoadedUrl());
        o.onBackPressed();
        assertTrue(o.isFinishing());
        assertEquals(MAIN, screen(next()));
    }

    @Test
    public void bridgeInfo() {
        login("ACC.tok", "ACC");
        // A stored address with a report/ path: the inner bridge returns server.url() while the
        // outer one returns the stored value, as the checks show.
        SpUtil.putValue(app(), "sp_current_api_address", server.url() + "report/");
        BrowserActivity a = open(url(PAGE));
        a.webView.loadUrl(PAGE); // the shadow reports onStart's javascript: call as the page's address
        BrowserActivity.JsBridge b = js(a);
        // getAppInfo returns JSON text that holds the package name.
        assertTrue(b.getAppInfo().contains("\"packageName\":\"com.alpha.exmt\""));
        assertEquals("ACC.tok", b.getO());
        assertEquals(server.url(), b.getApiAddress());
        OuterBrowserActivity.JsBridge o = js(outer(url(PAGE)));
        assertEquals("ACC.tok", o.getToken());
        assertEquals("1.0.0", o.getVersion());
        assertEquals(server.url() + "report/", o.getApiAddress());
    }

    @Test
    public void tokenOnlyForTrustedPages() {
        login("ACC.tok", "ACC");
        OuterBrowserActivity o = outer(url(PAGE));
        BrowserActivity a = open(url(PAGE));
        String api = server.url();
        // Each row is a page address and the token expected for it: the first two hosts get it,
        // while hosts that only share text with them, and javascript: and file: addresses, get an
        // empty string.
        String[][] cases = {{"https://news.trading.example/x", "ACC.tok"}, {api + "h5", "ACC.tok"},
                {"https://eviltrading.example/", ""}, {"https://trading.example.evil.com/", ""},
                {"javascript:alert(1)", ""}, {"file:///sdcard/trading.example", ""}};
        for (String[] c : cases) {
            // The address arrives as intent data through onNewIntent on both screens, and each
            // bridge judges the token by it.
            Intent page = new Intent().setData(Uri.parse(c[0]));
            o.onNewIntent(page);
            a.onNewIntent(page);
            // The address is the assertion message, so a failing row names itself.
            assertEquals(c[0], c[1], js(o).getToken());
            assertEquals(c[0], c[1], js(a).getO());
        }
    }

    @Test
    public void bridgeNavigation() {
        grantStorage();
        // download_url and third_package_name supply the targets for downLoadApp and openApp.
        BrowserActivity a = open(url(PAGE).putExtra("download_url", "https://dl.example/app.apk").putExtra("third_package_name", "com.other"));
        BrowserActivity.JsBridge b = js(a);
        b.openWebView("{\"url\":\"" + PAGE + "/2\",\"title\":\"Two\"}");
        Intent i = next();
        assertEquals(BrowserActivity.class.getName(), screen(i));
        assertEquals(PAGE + "/2", i.getStringExtra("url"));
        assertEquals("Two", i.getStringExtra("title"));
        // selectTabBar starts the main screen with tabBarIndex as select_position; jumpToAppList
        // always uses position 2.
        b.selectTabBar("{\"tabBarIndex\":3}");
        assertEquals(3, next().getIntExtra("select_position", -1));
        b.jumpToAppList();
        i = next();
        assertEquals(MAIN, screen(i));
        assertEquals(2, i.getIntExtra("select_position", -1));
        // The ftp address is refused with a toast, while the https one becomes the data of a
        // started intent.
        b.openBrowser("ftp://x.example/");
        assertEquals("获取下载地址失败，请稍后再试", toast());
        b.openBrowser("https://x.example/");
        assertEquals(Uri.parse("https://x.example/"), next().getData());
        b.downLoadApp();
        assertEquals(Uri.parse("https://dl.example/app.apk"), next().getData());
        // A package name alone, with no class part, gives the toast that no open address was
        // found.
        b.openApp();
        assertEquals("获取打开地址失败，请稍后再试", toast());
        // The screen is named by its simple class name; a known name starts it and returns true,
        // an unknown one returns false.
        assertTrue(b.doAppInfoController("GoogleCodeBuildActivity"));
        assertEquals(GoogleCodeBuildActivity.class.getName(), screen(next()));
        assertFalse(b.doAppInfoController("NoSuchScreen"));
        b.interfaceJump("GoogleCodeBuildActivity");
        assertEquals(GoogleCodeBuildActivity.class.getName(), screen(next()));
        // identityAuth opens the login page's address.
        b.identityAuth();
        assertEquals(WebUrls.LOGIN_URL, next().getStringExtra("url"));
        b.openImage("https://img.example/1.png");
        i = next();
        // The photo screen is started from the caught intent to check that it got one image
        // address and shows 1/1.
        PhotoBrowserActivity p = (PhotoBrowserActivity) host.start(i);
        assertArrayEquals(new String[]{"https://img.example/1.png"}, p.imageUrls);
        assertEquals("1/1", p.indexTextView.getText().toString());
        a.thirdPackageName = "com.other,com.other.Main";
        // With checkActivities on, starting an intent that no activity resolves throws, which is
        // how openApp with the package and class form reaches the not-installed toast.
        shadowOf(app()).checkActivities(true);
        b.openApp();
        assertEquals("未安装该应用", toast());
        b.closeWebView();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bridgeScreen() {
        // The percent-encoded bannerRightButtonText parameter becomes the right title text once a
        // config address is set.
        String url = PAGE + "?bannerRightButtonText=%E8%A7%84%E5%88%99&x=1";
        BrowserActivity a = open(url(url));
        BrowserActivity.JsBridge b = js(a);
        b.updateTitle("New");
        assertEquals("New", a.titleView.getText().toString());
        View decor = a.getWindow().getDecorView();
        // "1" sets the light status bar flag and "0" clears it.
        b.setStatusBarTextIsBlack("1");
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        b.setStatusBarTextIsBlack("0");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        finish(a.webView);
        View icon = a.findViewById(R.id.rightIv);
        // The share icon shows once the page has finished, until showShareIcon(false) hides it.
        assertEquals(View.VISIBLE, icon.getVisibility());
        b.showShareIcon(false);
        assertEquals(View.GONE, icon.getVisibility());
        // A config address shows the right title, a tap opens that address, and an empty string
        // hides it again.
        b.getWebViewConfigUrlString(PAGE + "/rules");
        TextView right = a.findViewById(R.id.rightTitleTv);
        assertEquals("规则", right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        assertEquals(PAGE + "/rules", next().getStringExtra("url"));
        b.getWebViewConfigUrlString("");
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void bridgeCallsFromTheBridgeThreadChangeTheScreen() throws Exception {
        BrowserActivity a = open(url(PAGE + "?bannerRightButtonText=%E8%A7%84%E5%88%99"));
        // The bridge methods are called off the main thread, as WebView calls them, so their
        // screen changes must be posted to the main looper; idle(0) runs those posts before the
        // checks.
        Thread bridge = new Thread(() -> {
            js(a).getWebViewConfigUrlString(PAGE + "/rules");
            js(a).shareLink("{\"jumpUrl\":\"" + PAGE + "/s\",\"title\":\"S\"}");
        });
        bridge.start();
        bridge.join();
        idle(0);
        assertEquals("规则", ((TextView) a.findViewById(R.id.rightTitleTv)).getText().toString());
        assertEquals(Arrays.asList("微信", "朋友圈", "新浪微博", "复制链接", "取消分享"), rows());
    }

    @Test
    public void messages() {
        ShadowWebView o = shadowOf(outer(url(PAGE)).mWebView);
        BrowserActivity a = open(url(PAGE + "/2"));
        // postMessage evaluates receiveMessage with the JSON unchanged, both in this page and in
        // the outer page already open.
        js(a).postMessage("{\"k\":1}");
        assertEquals("receiveMessage({\"k\":1})", shadowOf(a.webView).getLastEvaluatedJavascript());
        assertEquals("receiveMessage({\"k\":1})", o.getLastEvaluatedJavascript());
        // Closing a page sends its own address, as a quoted string, to the page still open.
        js(a).closeWebView();
        host.run(100);
        assertEquals("receiveMessage(\"" + PAGE + "/2\")", o.getLastEvaluatedJavascript());
        js((OuterBrowserActivity) host.current()).postMessage("plain");
        assertEquals("receiveMessage(\"plain\")", o.getLastEvaluatedJavascript());
        // Plain text is quoted, and a page opened afterwards still gets the last message when it
        // starts.
        assertEquals("receiveMessage(\"plain\")", shadowOf(open(url(PAGE + "/3")).webView).getLastEvaluatedJavascript());
    }

    @Test
    public void shareLink() {
        BrowserActivity a = open(url(PAGE));
        // A share with jumpUrl lists five rows, copy included.
        js(a).shareLink("{\"jumpUrl\":\"" + PAGE + "/s\",\"title\":\"S\"}");
        assertEquals(Arrays.asList("微信", "朋友圈", "新浪微博", "复制链接", "取消分享"), rows());
        tap("复制链接");
        // Copy puts the jumpUrl on the clipboard; without a jumpUrl the same row only shows the
        // retry toast.
        assertEquals(PAGE + "/s", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制成功", toast());
        js(a).shareLink("{\"title\":\"S\"}");
        tap("复制链接");
        assertEquals("请稍后再试", toast());
        // After transferShareParams, the right icon opens a four-row list with no copy row.
        js(a).transferShareParams("{\"jumpUrl\":\"" + PAGE + "/t\"}");
        finish(a.webView);
        a.findViewById(R.id.rightIv).performClick();
        assertEquals(Arrays.asList("微信", "朋友圈", "新浪微博", "取消分享"), rows());
        tap("微信");
        assertEquals("分享失败", toast());
        js(a).shareGameText("hello");
        tap("新浪微博");
        assertEquals("分享失败", toast());
    }

    @Test
    public void shareImageAndCapture() {
        BrowserActivity a = open(url(PAGE));
        // An empty image fails at once with the empty-content toast, and no dialog opens.
        js(a).shareGameImage("");
        assertEquals("分享失败：分享内容为空", toast());
        js(a).shareCapture("{\"webUrl\":\"" + PAGE + "/card\"}");
        // Without storage permission shareCapture first asks for WRITE_EXTERNAL_STORAGE and
        // creates no share dialog.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(a.shareDialog);
        grantStorage();
        // A new page is opened after the grant so it starts with the permission.
        a = open(url(PAGE));
        // Text that is not base64 fails only when a row is tapped, with the image-parse toast.
        js(a).shareGameImage("!!not base64!!");
        tap("微信");
        assertEquals("分享失败：图片解析失败", toast());
        js(a).shareCapture("{\"webUrl\":\"" + PAGE + "/card\",\"jumpUrl\":\"" + PAGE + "\"}");
        // The capture loads webUrl into the dialog's own web view; the rows work once that page
        // finishes and 1000 ms pass.
        assertEquals(PAGE + "/card", shadowOf(a.shareDialog.webView).getLastLoadedUrl());
        finish(a.shareDialog.webView);
        idle(1000);
        tap("朋友圈");
        assertEquals("分享失败", toast());

        OuterBrowserActivity o = outer(url(PAGE));
        // The grant from earlier in this test still holds, and the outer screen records it when
        // created.
        assertTrue(o.hasStoragePermission);
        js(o).shareCapture("{\"webUrl\":\"" + PAGE + "/card\"}");
        finish(o.mSharePopupWindow.webView);
        idle(1000);
        assertEquals(4, rows().size());
    }

    @Test
    public void outerShareWithBadOrNullParams() {
        grantStorage();
        OuterBrowserActivity o = outer(url(PAGE));
        // Cut-off JSON is caught: no screen starts and, below, no popup is created.
        js(o).openWebView("{\"url\":");
        assertNull(next());
        js(o).shareCapture("{\"webUrl\":");
        assertNull(o.mSharePopupWindow);
        // "null" as arguments must not throw; an image share afterwards still shows its rows.
        js(o).shareLink("null");
        // A non-empty base64 string, unlike the case above that fails to parse.
        js(o).shareGameImage("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        tap("微信");
        assertEquals("分享失败", toast());
    }

    @Test
    public void fileUpload() {
        BrowserActivity a = open(url(PAGE));
        Uri[][] got = new Uri[1][];
        // The callback keeps whatever array is delivered; the chooser params are null.
        a.chromeClient.onShowFileChooser(a.webView, v -> got[0] = v, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri one = Uri.parse("content://m/1"), two = Uri.parse("content://m/2");
        Intent picked = new Intent();
        // Two picks come as ClipData items, and the array keeps their order.
        picked.setClipData(ClipData.newRawUri("", one));
        picked.getClipData().addItem(new ClipData.Item(two));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[]{one, two}, got[0]);
        a.chromeClient.onShowFileChooser(a.webView, v -> got[0] = v, null);
        // A cancelled pick delivers null, so the page is not left waiting for a result.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }
}
