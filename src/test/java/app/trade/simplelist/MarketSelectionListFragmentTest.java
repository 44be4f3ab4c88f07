/*
 * Tests the quotes tab's watchlist against the stub server and provides helpers that other
 * watchlist tests import. openWatchlist logs in and brings the tab up. row lays the recycler out
 * so that a row's view exists, text reads one view's text, and next clicks a view and returns the
 * intent that click started. The tests cover the default symbols and their subscription, tick
 * digits, edit mode, the footer, a refresh after a symbol is added on the server, a removal posted
 * through EventBus, and a guest's footer.
 */
package app.trade.simplelist;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.github.fujianlian.klinechart.KLineEntity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.ui.base.BaseListFragment;
import okhttp3.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MarketSelectionListFragmentTest extends AppTestBase {
    /**
     * The four symbols a new account's watchlist starts with, in display order. The row after
     * them, position 4, is the footer.
     */
    static final List<String> DEFAULTS = Arrays.asList("EURUSD", "USDJPY", "XAUUSD", "XTIUSD");

    /** Logs in (null: a guest), starts the app and opens the quotes tab. */
    public static MarketSelectionListFragment openWatchlist(com.alpha.exmt.AppHost host, String account) throws Exception {
        // Starts with no sticky events, so only those a test posts itself, such as the removal
        // below, reach the list.
        EventBus.getDefault().removeAllStickyEvents();
        // A null account leaves no user stored, so the tab opens as a guest.
        if (account != null) login(account + ".t", account);
        // Lets the launch skip the guide and go to the main screen.
        guideSeen();
        host.launch();
        TabMainActivity main = (TabMainActivity) host.run(3000);
        main.subscribedExchanges.clear(); // the trade tab's: the watchlist subscribes its own
        main.setCurrentItem(TabMainActivity.TAB_SECOND);
        host.run(2000);
        return (MarketSelectionListFragment) main.tabAdapter.getFragment(TabMainActivity.TAB_SECOND);
    }

    static List<String> symbols(List<ProductDetailEntity> rows) {
        return rows.stream().map(p -> p.symbol).collect(Collectors.toList());
    }

    /**
     * Robolectric draws no frames, and an unlaid list has no holders, so the recycler is measured
     * and laid out in a 1080 by 4000 box first. A position outside that box has no holder, and the
     * lookup then fails.
     */
    public static View row(BaseListFragment<?> f, int position) {
        RecyclerView list = f.pullRefreshRecycler.contentView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns null if the click started nothing.
     */
    public static Intent next(View clicked) {
        clicked.performClick();
        return shadowOf((android.app.Activity) clicked.getContext()).getNextStartedActivity();
    }

    /** Loads and subscribes the list, shows ticks to the digits, edit mode, footer and row, refresh. */
    @Test
    public void watchlistLoadsSubscribesAndShowsTicks() throws Exception {
        MarketSelectionListFragment f = openWatchlist(host, "w1");
        // subList(0, 4) leaves out the footer entry that follows the four symbols.
        assertEquals(DEFAULTS, symbols(f.dataList).subList(0, 4));
        // Exactly the watchlist's symbols are subscribed, in order, because openWatchlist cleared
        // the trade tab's symbols.
        assertEquals(DEFAULTS, ((TabMainActivity) f.getActivity()).subscribedExchanges);
        View eur = row(f, 0);
        assertEquals("欧元美元", text(eur, R.id.coinNameShowTv));
        // The row shows the symbol with a slash and, in brackets, a signed percentage to two
        // decimals.
        assertTrue(text(eur, R.id.coinNameTv).matches("EUR/USD\\(-?\\d+\\.\\d{2}%\\)"));
        // Row 0 (EURUSD) sells to five decimals, and row 1 (USDJPY) buys to three.
        assertTrue(text(eur, R.id.sellPriceTv).matches("\\d\\.\\d{5}"));
        assertTrue(text(row(f, 1), R.id.buyPriceTv).matches("\\d+\\.\\d{3}"));
        assertEquals("12", text(eur, R.id.spreadTv));
        // In edit mode the sell price is hidden and the latest price and change show instead. Rows
        // are looked up again after the rebind.
        f.setEditMode(true);
        eur = row(f, 0);
        assertEquals(View.GONE, eur.findViewById(R.id.sellPriceFl).getVisibility());
        assertTrue(text(eur, R.id.latestPriceTv).matches("\\d\\.\\d{4,5}"));
        TextView change = eur.findViewById(R.id.upDownScopeTv);
        // A change starting with a minus sign gets the red background; any other change gets the
        // green one.
        assertEquals(change.getText().charAt(0) == '-' ? R.drawable.shape_btn_checked_red_least_round
                : R.drawable.shape_btn_checked_green_least_round, shadowOf(change.getBackground()).getCreatedFromResId());
        // For a logged-in user, the footer at position 4 opens the selection screen.
        assertTrue(next(row(f, 4).findViewById(R.id.selectionLl)).getComponent().getClassName().endsWith("MarketSelectionHomeActivity"));
        assertEquals("EURUSD", next(eur).getStringExtra("trade_exchange"));

        // GBPUSD is added on the stub server directly with the account's token, so only a refresh
        // can bring it into the list.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "api/selection/add").header("token", "w1.t")
                .post(RequestBody.create(null, "{\"symbol\":\"GBPUSD\"}")).build()).execute().close();
        f.onRefresh();
        host.run(1000);
        // The added symbol comes after the four defaults, at index 4, and it is subscribed too.
        assertEquals("GBPUSD", f.dataList.get(4).symbol);
        assertTrue(((TabMainActivity) f.getActivity()).subscribedExchanges.contains("GBPUSD"));
    }

    /** A removal posted on the UI thread shows at the next layout; tick prices are compared as numbers. */
    @Test
    public void removalAndTicksShowAtOnce() throws Exception {
        MarketSelectionListFragment f = openWatchlist(host, "w2");
        ProductDetailEntity removed = new ProductDetailEntity();
        removed.symbol = "EURUSD";
        removed.symbol_added = ProductDetailEntity.TYPE_OF_NOT_ADD;
        // The sticky removal reaches the registered list, and the layout done by row shows USDJPY
        // moved up to row 0.
        EventBus.getDefault().postSticky(removed);
        assertEquals("美元日元", text(row(f, 0), R.id.coinNameShowTv));

        EventBus.getDefault().unregister(f); // only the ticks below reach the list
        f.setEditMode(true);
        KLineEntity tick = new KLineEntity();
        tick.SYMBOL = "XTIUSD"; // shown at about 78
        // The bid and last price of 100.1 are above the price shown, so the sell side shows as
        // rising: a green arrow and a green background.
        tick.LASTPRICE = tick.BID = "100.1";
        tick.ASK = "100.14";
        f.refreshKLineData(tick);
        View oil = row(f, 2);
        assertEquals(R.mipmap.arrow_up_green, shadowOf(((ImageView) oil.findViewById(R.id.arrowIv)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.shape_btn_checked_green_least_round, shadowOf(oil.findViewById(R.id.sellPriceTv).getBackground()).getCreatedFromResId());
        f.refreshKLineData(tick); // the same again: shown as "100.10", still no fall
        assertEquals(R.drawable.shape_btn_checked_green_least_round, shadowOf(row(f, 2).findViewById(R.id.sellPriceTv).getBackground()).getCreatedFromResId());
    }

    /** A guest sees the default list; the footer opens the login page. */
    @Test
    public void guestFooterOpensLogin() throws Exception {
        MarketSelectionListFragment f = openWatchlist(host, null);
        assertEquals(DEFAULTS, symbols(f.dataList).subList(0, 4));
        // For a guest, the footer opens a browser screen whose url points at login instead of the
        // selection screen.
        assertTrue(next(row(f, 4).findViewById(R.id.selectionLl)).getStringExtra("url").contains("login"));
    }
}
