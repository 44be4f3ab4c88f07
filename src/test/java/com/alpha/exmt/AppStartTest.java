/*
 * Checks that starting from the launcher reaches the main screen with five tabs. Tabs 0, 3 and 4
 * are browser pages, tab 1 is the watchlist and TAB_THIRD is the trade tab. Tab 4 is also the very
 * fragment the adapter hands out as its web fragment.
 */
package com.alpha.exmt;

import com.alpha.exmt.fragment.BrowserFragment;

import org.junit.Test;

import app.trade.marketprice.TradeMarketPriceFragment;
import app.trade.simplelist.MarketSelectionListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {
    @Test
    public void startReachesMainScreenWithItsTabs() {
        TabMainActivity main = startMain();
        assertEquals(5, main.tabAdapter.getCount());
        assertTrue(main.tabAdapter.getFragment(0) instanceof BrowserFragment);
        assertTrue(main.tabAdapter.getFragment(1) instanceof MarketSelectionListFragment);
        assertTrue(main.tabAdapter.getFragment(TabMainActivity.TAB_THIRD) instanceof TradeMarketPriceFragment);
        assertTrue(main.tabAdapter.getFragment(3) instanceof BrowserFragment);
        assertSame(main.tabAdapter.getFragment(4), main.tabAdapter.getWebFragment());
    }
}
