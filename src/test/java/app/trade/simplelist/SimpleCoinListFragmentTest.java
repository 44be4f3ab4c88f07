/*
 * Follows the watchlist's footer into the selection screen and works its forex group, reusing the
 * helpers of MarketSelectionListFragmentTest. Clicking the select icon adds or removes symbols,
 * and the watchlist and subscriptions follow without a refresh. Ticks update a row's comparisons
 * and latest price. The last click's reply arrives after every screen is closed, and the test
 * passes as long as nothing throws.
 */
package app.trade.simplelist;

import androidx.fragment.app.Fragment;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.market.MarketSelectionHomeActivity;
import com.github.fujianlian.klinechart.KLineEntity;

import org.junit.Test;

import java.util.Arrays;

import static app.trade.simplelist.MarketSelectionListFragmentTest.*;
import static org.junit.Assert.*;

public class SimpleCoinListFragmentTest extends AppTestBase {
    /**
     * Symbols by group in select mode; the icon adds or removes one, the watchlist follows at once.
     * Ticks (one without bid and ask) show in the row; a reply after the screen is gone is dropped.
     */
    @Test
    public void selectIconAddsAndRemovesWatchlistSymbols() throws Exception {
        MarketSelectionListFragment watchlist = openWatchlist(host, "s1");
        TabMainActivity main = (TabMainActivity) watchlist.getActivity();
        row(watchlist, 4).findViewById(R.id.selectionLl).performClick();
        MarketSelectionHomeActivity home = (MarketSelectionHomeActivity) host.run(1500);
        SimpleCoinListFragment forex = null;
        // Picks the forex page by its group key. Every fragment of the home screen is cast to
        // SimpleCoinListFragment here.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if ("外汇".equals(((SimpleCoinListFragment) f).groupKey)) forex = (SimpleCoinListFragment) f;
        }
        // A page opened from the watchlist footer is in select mode.
        assertTrue(forex.selectMode);
        assertEquals(Arrays.asList("EURUSD", "GBPUSD", "USDJPY", "AUDUSD"), symbols(forex.productList));
        // Row 1 (GBPUSD, not yet watched) is added and row 0 (EURUSD, a default) is removed. The
        // 1500 ms that follow let both replies arrive.
        row(forex, 1).findViewById(R.id.selectIv).performClick();
        row(forex, 0).findViewById(R.id.selectIv).performClick();
        host.run(1500);
        assertEquals("111", forex.productList.get(1).symbol_added);
        assertEquals("100", forex.productList.get(0).symbol_added);
        // EURUSD is gone, GBPUSD is appended, and the footer stays as a null entry at the end.
        assertEquals(Arrays.asList("USDJPY", "XAUUSD", "XTIUSD", "GBPUSD", null), symbols(watchlist.dataList));
        assertTrue(main.subscribedExchanges.contains("GBPUSD"));
        assertTrue(main.subscribedExchanges.contains("EURUSD")); // the trade tab still shows it

        KLineEntity tick = new KLineEntity(); // AUDUSD is quoted by no socket here
        tick.SYMBOL = "AUDUSD";
        tick.LASTPRICE = tick.BID = tick.ASK = "9.9";
        // Two ticks, 9.9 then 10.1, rise on both sides, so the sell and buy comparisons both
        // become 1.
        forex.refreshKLineData(tick);
        tick.LASTPRICE = tick.BID = tick.ASK = "10.1";
        forex.refreshKLineData(tick);
        assertEquals(1, forex.productList.get(3).sellPriceComparision);
        assertEquals(1, forex.productList.get(3).buyPriceComparision);
        assertEquals("10.1", text(row(forex, 3), R.id.latestPriceTv));
        // A tick with no bid and no ask still updates the latest price.
        tick.BID = tick.ASK = null;
        tick.LASTPRICE = "10.2";
        forex.refreshKLineData(tick);
        assertEquals("10.2", text(row(forex, 3), R.id.latestPriceTv));

        // Outside select mode, a row click opens the trade screen for that symbol instead of
        // toggling it.
        forex.setSelectMode(false);
        assertEquals("USDJPY", next(row(forex, 2)).getStringExtra("trade_exchange"));
        row(forex, 3).findViewById(R.id.selectIv).performClick(); // the reply comes after the screen is gone
        // With no screen left, the pending reply is delivered during the run that follows.
        host.finishAll();
        host.run(1000);
    }
}
