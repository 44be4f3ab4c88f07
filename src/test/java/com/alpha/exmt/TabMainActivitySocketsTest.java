/*
 * Robolectric tests of TabMainActivity's two sockets: the quotes socket, driven by
 * subscribeTradeExchange, and the personal socket, switched by login and logout. They check the
 * effects on the static BaseApplication.kLineEntityMap, the sticky KLineEntity on EventBus, the
 * count of ChiCangChangedEvent and the messages logged under TabMainActivity.TAG. Before every
 * test the shared map is cleared and this instance is registered on the default EventBus, so
 * events posted while the screen starts are counted too. Socket traffic is checked only after
 * host.run calls let queued work play out.
 */
package com.alpha.exmt;

import android.content.Intent;

import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.activity.SimpleDataIndicateActivity;
import com.github.fujianlian.klinechart.KLineEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.common.core.util.SpUtil;
import app.constants.WebUrls;
import app.core.main.data.market.event.ChiCangChangedEvent;
import app.trade.marketprice.TradeMarketPriceFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TabMainActivitySocketsTest extends AppTestBase {
    /**
     * Counts ChiCangChangedEvent deliveries through onProfit; JUnit makes a new instance for each
     * test, so it starts at 0 every time.
     */
    public int profitEvents;

    @Subscribe
    public void onProfit(ChiCangChangedEvent event) {
        profitEvents++;
    }

    @Before
    public void reset() {
        // The map is static and outlives a test; without clearing it, quotes from an earlier test
        // could satisfy the keySet assertions.
        BaseApplication.kLineEntityMap.clear();
        // Registered before any screen starts so a profit event sent at start-up still reaches
        // onProfit.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the message texts ShadowLog kept for the tag, in log order; tests look for one exact
     * socket message with contains.
     */
    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    /** The main screen once the trade tab has subscribed its symbols. */
    private TabMainActivity startMainSubscribed() {
        TabMainActivity main = startMain();
        // Polls at most 50 times with host.run(100), stopping once the trade tab has filled the
        // list; if it never fills, the list comes back empty and the callers' size checks fail.
        for (int i = 0; i < 50 && main.subscribedExchanges.isEmpty(); i++) host.run(100);
        return main;
    }

    @Test
    public void loginAndLogoutThroughTheBridgeSwitchThePersonalSocket() {
        TabMainActivity main = startMain();
        assertNull(main.personWsManager);
        // Login goes through the login page's JS bridge, as the web page would call it, instead of
        // the test base's login helper.
        BrowserActivity page = (BrowserActivity) host.start(new Intent(app(), BrowserActivity.class).putExtra("url", WebUrls.LOGIN_URL));
        BrowserActivity.JsBridge bridge = (BrowserActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("app");
        // A payload with token and account logs the user in; the 1500 ms run below gives the
        // personal socket time to connect and send SUBSCRIBE "1".
        bridge.refreshData("{\"token\":\"80001234.t\",\"account\":\"80001234\"}");
        host.run(1500);
        assertTrue(main.isUserLogin());
        assertTrue(main.personWsManager.isConnected());
        assertTrue(logs(TabMainActivity.TAG).contains("sendPersonDataWsMessage->{\"ACCOUNT\":\"80001234\",\"SUBSCRIBE\":\"1\"}"));
        assertTrue(SpUtil.getString(app(), "security_info", "").contains("googleBind"));

        // Reload count taken before logout, so the check below proves that logout reloads the web
        // tab exactly once.
        int reloads = shadowOf(main.tabAdapter.getWebFragment().webView).getReloadInvocations();
        // An empty JSON object through the same bridge call is the logout case; it must also close
        // the personal socket.
        bridge.refreshData("{}");
        host.run(200);
        assertFalse(main.isUserLogin());
        assertFalse(main.personWsManager.isConnected());
        assertEquals(reloads + 1, shadowOf(main.tabAdapter.getWebFragment().webView).getReloadInvocations());
    }

    @Test
    public void quotesSocketSendsTheWholeListResendsItOnOpenAndReconnectsOnRestart() {
        login("80001234.t", "80001234");
        TabMainActivity main = startMainSubscribed();
        List<String> all = new ArrayList<>(main.subscribedExchanges);
        assertTrue(all.size() > 2);
        // Passing false with every symbol after the first two removes them, leaving exactly the
        // first two in their old order.
        main.subscribeTradeExchange(new ArrayList<>(all.subList(2, all.size())), false);
        assertEquals(all.subList(0, 2), main.subscribedExchanges);
        // Cleared so only quotes that arrive after the change fill the map; its keys must then be
        // just the two remaining symbols.
        BaseApplication.kLineEntityMap.clear();
        host.run(1500);
        assertEquals(new HashSet<>(all.subList(0, 2)), BaseApplication.kLineEntityMap.keySet());
        // The sticky event must be the same object that the map holds under its SYMBOL, not an
        // equal copy.
        KLineEntity sticky = EventBus.getDefault().getStickyEvent(KLineEntity.class);
        assertSame(BaseApplication.kLineEntityMap.get(sticky.SYMBOL), sticky);

        // both sockets drop while another screen is in front; coming back reconnects them behind a loading
        main.marketWsManager.disconnect();
        main.personWsManager.disconnect();
        // Starting and finishing another activity takes the main screen through stop and restart,
        // which is where it reconnects.
        host.start(new Intent(app(), SimpleDataIndicateActivity.class)).finish();
        // Only 20 ms, so the loading dialog is checked while the reconnect is still under way.
        host.run(20);
        assertTrue(main.loadingDialog.isShowing());
        assertTrue(AppHost.texts(main.loadingDialog.getWindow().getDecorView()).contains(main.getString(R.string.connecting)));
        // Cleared again so the keySet check below proves that the quotes socket resent the list
        // after reconnecting.
        BaseApplication.kLineEntityMap.clear();
        host.run(1500);
        assertFalse(main.loadingDialog.isShowing());
        assertTrue(main.wsType == 1 && main.personWsManager.isConnected());
        assertEquals(new HashSet<>(all.subList(0, 2)), BaseApplication.kLineEntityMap.keySet());
    }

    @Test
    public void personalSocketSubscribesOnEveryOpenReportsProfitAndUnsubscribesOnLeaving() {
        login("80001234.t", "80001234");
        // floatingProfit is static; setting it to 123 means a later 0 proves that the personal
        // socket's open handler ran.
        TradeMarketPriceFragment.floatingProfit = 123;
        TabMainActivity main = startMain();
        host.run(1000);
        assertEquals(0, TradeMarketPriceFragment.floatingProfit, 0);
        assertTrue(profitEvents > 0);

        TradeMarketPriceFragment.floatingProfit = 123;
        // A reconnect is a new open, so the reset must happen on every open, not only the first.
        main.personWsManager.reconnect();
        host.run(1000);
        assertEquals(0, TradeMarketPriceFragment.floatingProfit, 0);

        main.finish();
        host.run(20);
        // Finishing the screen must send SUBSCRIBE "0" for the same account.
        assertTrue(logs(TabMainActivity.TAG).contains("sendPersonDataWsMessage->{\"ACCOUNT\":\"80001234\",\"SUBSCRIBE\":\"0\"}"));
    }

    @Test
    public void subscribeKeepsOrderIgnoresDuplicatesAndReconnectsAClosedSocket() {
        TabMainActivity main = startMainSubscribed();
        // An empty list and a closed socket before the calls, so one test covers order, duplicates
        // and the reconnect.
        main.subscribedExchanges.clear();
        main.marketWsManager.disconnect();
        host.run(100);
        BaseApplication.kLineEntityMap.clear();
        // The second call removes NOSUCH and asks to drop GBPUSD, which was never added; the
        // result keeps first-seen order and holds XAUUSD once.
        main.subscribeTradeExchange(Arrays.asList("XAUUSD", "EURUSD", "XAUUSD", "NOSUCH"), true);
        main.subscribeTradeExchange(Arrays.asList("NOSUCH", "GBPUSD"), false);
        assertEquals(Arrays.asList("XAUUSD", "EURUSD"), main.subscribedExchanges);
        host.run(1500);
        assertTrue(main.marketWsManager.isConnected());
        // Quotes must arrive for exactly the symbols that were kept.
        assertEquals(new HashSet<>(main.subscribedExchanges), BaseApplication.kLineEntityMap.keySet());

        // after the screen is gone nothing is remembered or sent
        main.finish();
        host.run(20);
        // After finish the call must not record the symbol, so nothing would be sent later.
        main.subscribeTradeExchange(Arrays.asList("USDJPY"), true);
        assertFalse(main.subscribedExchanges.contains("USDJPY"));
    }
}
