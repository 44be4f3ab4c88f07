/*
 * Drives the main screen's trade tab against the stub server. A logged-in account shows its header
 * figures and can switch from the virtual to the real account. The products page passes the chosen
 * row's symbol to the screen its title opens. A guest, or a token the server rejects, shows the
 * default layout. The last test then sets position data by hand and traces the header's figures
 * from it.
 */
package app.trade.marketprice;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.dao.eventbus.AccountChangeEvent;
import com.alpha.exmt.dao.eventbus.BalanceEvent;
import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.alpha.exmt.dao.trade.TradeChiCangListDao;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TradeMarketPriceFragmentTest extends AppTestBase {
    /**
     * The static floating profit is reset first, because a value left by an earlier test in this
     * JVM would show in the header. A second intent then carries the page to open, and 2000 ms of
     * app time lets the tab load.
     */
    private TradeMarketPriceFragment tradeTab(int page) {
        TradeMarketPriceFragment.floatingProfit = 0;
        TabMainActivity main = startMain();
        host.start(new Intent(app(), TabMainActivity.class).putExtra("trade_page_position", page));
        host.run(2000);
        return (TradeMarketPriceFragment) main.tabAdapter.getFragment(TabMainActivity.TAB_THIRD);
    }

    /**
     * Joins the five header texts with single spaces in a fixed order: total profit, net value,
     * used amount, force-close figure, available.
     */
    private static String header(TradeMarketPriceFragment f) {
        String s = "";
        for (TextView v : new TextView[]{f.totalProfitTv, f.netValueTv, f.usedAmountTv, f.forceCloseAmountTv, f.availableTv}) s += " " + v.getText();
        return s.trim();
    }

    @Test
    public void tradeTabShowsTheAccountAndItsDeposit() {
        login("8800123.t", "8800123");
        TradeMarketPriceFragment f = tradeTab(0);
        assertEquals(View.GONE, f.defaultFl.getVisibility());
        assertEquals("模拟账户", f.accountStatusTv.getText().toString());
        // With nothing used, net value and available both equal the 10000 deposit, and the
        // force-close figure shows --.
        assertEquals("$0.00 $10000.00 $0.00 -- $10000.00", header(f));
        // virtual: switch to real; real: the cash page
        f.inOrOutTv.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        host.run(100);
        assertEquals("实盘账户", f.accountStatusTv.getText().toString());
        f.inOrOutTv.performClick();
        // Once the account is real, the same view no longer opens the dialog; it starts a browser
        // screen whose url holds the cash route.
        assertTrue(shadowOf(f.getActivity()).peekNextStartedActivity().getStringExtra("url").contains("#/cash"));
    }

    @Test
    public void productsPageSelectsWhatTheEntryOpensAndOrdersPageListsTheAccount() {
        login("8800125.t", "8800125");
        TradeMarketPriceFragment f = tradeTab(1);
        List<Fragment> pages = f.getChildFragmentManager().getFragments(); // products, orders
        ListView products = pages.get(0).getView().findViewById(R.id.tradeHomeLv);
        // The orders page shows its empty text, because this account holds nothing.
        assertEquals(View.VISIBLE, pages.get(1).getView().findViewById(R.id.tradeHomeEmptyTv).getVisibility());
        // Row 2 must be selected before the title is clicked, because the screen opened gets the
        // current selection. Its extra is compared with the symbol of that same adapter row.
        products.performItemClick(null, 2, 2);
        f.rightTitleTv.performClick();
        assertEquals(((ProductDetailEntity) products.getAdapter().getItem(2)).symbol,
                host.run(500).getIntent().getStringExtra("trade_exchange"));
    }

    @Test
    public void guestLostLoginAndTheWorkedExample() {
        TradeMarketPriceFragment f = tradeTab(0);
        assertEquals(View.VISIBLE, f.defaultFl.getVisibility());
        assertEquals(View.GONE, f.rightTitleTv.getVisibility());
        login(" ", "8800126"); // a token the server does not know: 402
        // The account change hides the default layout at once and asks the server. The rejected
        // token brings the layout back within the next second of app time.
        EventBus.getDefault().post(new AccountChangeEvent());
        assertEquals(View.GONE, f.defaultFl.getVisibility());
        host.run(1000);
        assertEquals(View.VISIBLE, f.defaultFl.getVisibility());

        // Worked example: balance 1000, used 200 and floating profit -50 give a net value of 1000
        // - 50 = 950. Available is 950 - 200 = 750, and the force-close figure is 950 / 200 =
        // 475.00%.
        f.chiCangResult = new TradeChiCangListDao.TradeChiCangResult();
        f.chiCangResult.balance = "1000";
        f.chiCangResult.usedAmount = "200";
        TradeMarketPriceFragment.floatingProfit = -50;
        f.refreshPositionData(true);
        assertEquals("-$50.00 $950.00 $200.00 475.00% $750.00", header(f));
        // A negative total profit is drawn in the red colour resource.
        assertEquals(ContextCompat.getColor(app(), R.color.mt_red), f.totalProfitTv.getCurrentTextColor());
        // refreshPositionData also posts the available amount as a sticky BalanceEvent. Its text
        // there is 750.0, not the formatted $750.00.
        assertEquals("750.0", EventBus.getDefault().getStickyEvent(BalanceEvent.class).getBalance());
    }
}
