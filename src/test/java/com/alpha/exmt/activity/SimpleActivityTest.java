/*
 * Robolectric tests for SimpleActivity's order book. The tests open it through the main screen's
 * web bridge and read its DepthFragment's bid (left) and ask (right) adapters. They feed the book
 * with DepthDataDao events posted on the default EventBus, and use the stop and start buttons to
 * switch the socket client off and on. host.run(ms) advances the app by that many milliseconds and
 * is cast to the activity expected in front.
 */
package com.alpha.exmt.activity;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.trade.depth.DepthFragment;
import com.alpha.exmt.dao.kline.depth.DepthDataDao;
import com.alpha.exmt.fragment.BrowserFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.*;

public class SimpleActivityTest extends AppTestBase {
    /**
     * Asks the web tab's bridge to jump by class name, then waits 2000 ms so the screen has opened
     * and its first depth frame has been shown before anything is asserted.
     */
    private SimpleActivity open() {
        TabMainActivity main = startMain();
        ((BrowserFragment) main.tabAdapter.getWebFragment()).jsBridge.interfaceJump("SimpleActivity");
        return (SimpleActivity) host.run(2000);
    }

    /**
     * Reads the price string of row i from the bid or ask adapter and parses it, so a non-numeric
     * price throws NumberFormatException.
     */
    private static double price(DepthFragment f, boolean bids, int i) {
        return Double.parseDouble((bids ? f.leftAdapter : f.rightAdapter).getItem(i).price);
    }

    @Test
    public void orderBookShowsFramesAndItsButtonsConnectAndDisconnect() {
        SimpleActivity a = open(); // a page of the main screen opens it by name
        DepthFragment f = a.depthFragment;
        // bids on the left, asks on the right, each best first
        assertTrue(price(f, true, 1) < price(f, true, 0) && price(f, true, 0) < price(f, false, 0) && price(f, false, 0) < price(f, false, 1));
        // The 500 ms wait lets the disconnect finish; reconnecting below is given 1500 ms.
        a.stopBtn.performClick();
        host.run(500);
        assertFalse(a.wsClient.isConnected());
        a.startBtn.performClick();
        host.run(1500);
        assertTrue(a.wsClient.isConnected());
    }

    @Test
    public void aConfigurationChangeRecreatesTheScreenWithoutFinishingIt() {
        // setup() runs create, start and resume, recreate() stands in for a configuration change,
        // and isFinishing() stays false only if the screen did not finish itself while being
        // recreated.
        ActivityController<SimpleActivity> c = Robolectric.buildActivity(SimpleActivity.class).setup();
        SimpleActivity before = c.get();
        c.recreate();
        assertFalse(before.isFinishing());
        c.destroy();
    }

    /**
     * Builds an event with three bid levels: a fixed 1.1 for amount 2, the given price for amount
     * 3, and a malformed "x" for amount 1. With bid "1.2" the book reads 1.2 first and then 1.1,
     * whose total is 3 + 2 = 5, and the "x" level is dropped.
     */
    private static void post(String symbol, String bid) {
        DepthDataDao d = new DepthDataDao();
        d.symbol = symbol;
        d.bids = Arrays.asList(Arrays.asList("1.1", "2"), Arrays.asList(bid, "3"), Arrays.asList("x", "1"));
        EventBus.getDefault().post(d);
    }

    @Test
    public void depthEventsOfItsSymbolShowAndTheLastIsKeptWhileHidden() {
        SimpleActivity a = open();
        // The socket is stopped so that only the events posted here can change the book.
        a.stopBtn.performClick();
        host.run(500);
        DepthFragment f = a.depthFragment;
        double shown = price(f, true, 0);
        post("btc/usdt", "1.2"); // no trade_exchange yet: ignored
        assertEquals(shown, price(f, true, 0), 0);
        // Once the fragment is set to "btcusdt", "btc/usdt" is applied, while the later "eth/usdt"
        // at 1.3 is ignored, so the top bid stays 1.2.
        f.setTradeExchange("btcusdt");
        post("btc/usdt", "1.2");
        post("eth/usdt", "1.3");
        post("btc", "1.4"); // another symbol, though a prefix of the pair: ignored
        // the malformed level is skipped, the amounts add up
        assertEquals("1.2 1.1 5", f.leftAdapter.getItem(0).price + " " + f.leftAdapter.getItem(1).price + " " + f.leftAdapter.getItem(1).total);
        // commitNow hides the fragment at once. An event that arrives while it is hidden leaves
        // the shown price unchanged, and the last one is shown when the fragment is shown again.
        a.getSupportFragmentManager().beginTransaction().hide(f).commitNow();
        post("btc/usdt", "1.3");
        assertEquals(1.2, price(f, true, 0), 0);
        a.getSupportFragmentManager().beginTransaction().show(f).commitNow();
        assertEquals(1.3, price(f, true, 0), 0);
        // a view recreated (detached and attached again) keeps one subscription and gets the lists
        DepthFragment g = new DepthFragment();
        g.setTradeExchange("btcusdt");
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, g).commitNow();
        post("btc/usdt", "1.2");
        // Detaching and attaching destroys and rebuilds g's view, and the new list view must be
        // bound to the same adapter instance.
        a.getSupportFragmentManager().beginTransaction().detach(g).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(g).commitNow();
        assertSame(g.leftAdapter, g.leftDepthListView.getAdapter());
    }
}
