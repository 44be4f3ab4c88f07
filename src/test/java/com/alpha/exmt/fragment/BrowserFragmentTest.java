/*
 * Tests the web tabs of the main screen. The tests cover initial loads, refresh and loadUrls on
 * the home tab, the trade tab's visible overlay with its trading page, the bridge's openWebView
 * starting BrowserActivity, JavaScript and DOM storage settings, the script injected when a page
 * finishes, and the shared HTTP cache.
 */
package com.alpha.exmt.fragment;

import android.view.View;
import android.webkit.WebSettings;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.proto.ProtoBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import app.common.core.client.script.PageScripts;
import app.config.net.cache.WebHttpCache;
import app.constants.WebUrls;
import app.trade.marketprice.TradeMarketPriceFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserFragmentTest extends AppTestBase {
    @Test
    public void tabPagesLoadRefreshAndOpenPagesAndTheTradeOverlayShowsTradingPage() {
        TabMainActivity main = startMain();
        BrowserFragment home = (BrowserFragment) main.tabAdapter.getFragment(0);
        ShadowWebView w = shadowOf(home.webView);
        assertEquals(WebUrls.TAB_URLS[0], w.getLastLoadedUrl());
        // refresh with an empty array reloads the current page once. loadUrls loads the given URL
        // instead.
        home.refresh(new String[0]);
        assertEquals(1, w.getReloadInvocations());
        home.loadUrls(new String[]{WebUrls.WEB_BASE_URL + "other"});
        assertEquals(WebUrls.WEB_BASE_URL + "other", w.getLastLoadedUrl());
        // The trade tab shows its overlay, whose browser fragment has already loaded the trading
        // page with the title bar hidden.
        TradeMarketPriceFragment trade = (TradeMarketPriceFragment) main.tabAdapter.getFragment(TabMainActivity.TAB_THIRD);
        assertEquals(View.VISIBLE, trade.defaultFl.getVisibility());
        assertEquals("https://mobile.broker.example/#/trading?hideTitleBar=1",
                shadowOf(trade.browserFragment.webView).getLastLoadedUrl());
        ((BrowserFragment.JsBridge) w.getJavascriptInterface("app")).openWebView("{\"url\":\"" + WebUrls.WEB_BASE_URL + "x\"}");
        BrowserActivity page = (BrowserActivity) host.run(100);
        assertEquals(WebUrls.WEB_BASE_URL + "x", page.url);
    }

    @Test
    public void pagesGetScriptsStorageAndTheMainScreenStartsTheHttpCache() {
        TabMainActivity main = startMain();
        BrowserFragment news = (BrowserFragment) main.tabAdapter.getFragment(3);
        WebSettings settings = news.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        // onPageFinished is called by hand, because Robolectric loads no pages. The image-click
        // script is the last JavaScript evaluated.
        shadowOf(news.webView).getWebViewClient().onPageFinished(news.webView, WebUrls.TAB_URLS[1]);
        assertEquals(PageScripts.IMAGE_CLICK_SCRIPT, shadowOf(news.webView).getLastEvaluatedJavascript());
        // Starting main creates the web cache, and ProtoBase's client uses that same instance.
        assertNotNull(WebHttpCache.cache());
        assertSame(WebHttpCache.cache(), ProtoBase.client().cache());
    }
}
