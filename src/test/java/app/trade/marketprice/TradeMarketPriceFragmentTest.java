package app.trade.marketprice;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.activity.trade.TradeMarketEntryOrderHomeActivity;
import com.alpha.exmt.dao.eventbus.BalanceEvent;
import com.alpha.exmt.dao.trade.TradeChiCangListDao;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.config.net.ws.ExposureTracker;
import app.core.main.adapter.TradeHomeTabAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TradeMarketPriceFragmentTest extends AppTestBase {
    @Before
    public void reset() {
        TradeMarketPriceFragment.floatingProfit = 0;
        ExposureTracker.setSelectedProduct(null);
    }

    /** Starts the app on the trade tab's child page. */
    private TradeMarketPriceFragment tradeTab(int page) {
        TabMainActivity main = startMain();
        host.start(new Intent(app(), TabMainActivity.class).putExtra("trade_page_position", page));
        host.run(2000);
        return (TradeMarketPriceFragment) main.tabAdapter.getFragment(TabMainActivity.TAB_THIRD);
    }

    private static String text(View v) {
        return ((android.widget.TextView) v).getText().toString();
    }

    @Test
    public void tradeTabShowsTheAccountDepositAndEntry() {
        login("8800123.t", "8800123");
        TradeMarketPriceFragment f = tradeTab(0);
        assertEquals(View.GONE, f.defaultFl.getVisibility());
        assertEquals("模拟账户", text(f.accountStatusTv));
        assertEquals("$0.00 $10000.00 $0.00 -- $10000.00", text(f.totalProfitTv) + " " + text(f.netValueTv) + " "
                + text(f.usedAmountTv) + " " + text(f.forceCloseAmountTv) + " " + text(f.availableTv));
        assertEquals("10000.0", EventBus.getDefault().getStickyEvent(BalanceEvent.class).getBalance());
        // a virtual account is asked to switch to real; a real one opens the cash page
        f.inOrOutTv.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        host.run(100);
        assertEquals("实盘账户", text(f.accountStatusTv));
        f.inOrOutTv.performClick();
        Intent cash = shadowOf(f.getActivity()).peekNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), cash.getComponent().getClassName());
        assertTrue(cash.getStringExtra("url").contains("#/cash"));
        host.run(100);
        host.current().finish();
        host.run(100);
        f.rightTitleTv.performClick();
        assertTrue(host.run(500) instanceof TradeMarketEntryOrderHomeActivity);
        assertEquals(ExposureTracker.getSelectedProduct().symbol, host.current().getIntent().getStringExtra("trade_exchange"));
    }

    @Test
    public void productsPageSelectsAndOrdersPageListsTheAccount() {
        login("8800125.t", "8800125");
        TradeMarketPriceFragment f = tradeTab(1);
        assertEquals(TradeHomeTabAdapter.PAGE_ORDERS, f.homeViewPager.getCurrentItem());
        assertTrue(f.tradeHomeTabAdapter.positionList.isEmpty());
        ListView products = null;
        for (androidx.fragment.app.Fragment page : f.getChildFragmentManager().getFragments()) {
            ListView list = page.getView().findViewById(R.id.tradeHomeLv);
            if (page instanceof TradeHomeTabAdapter.ProductsFragment) products = list;
            else assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        }
        products.performItemClick(null, 2, 2);
        assertEquals(((com.alpha.exmt.dao.trade.ProductDetailEntity) products.getAdapter().getItem(2)).symbol,
                ExposureTracker.getSelectedProduct().symbol);
    }

    @Test
    public void guestLostLoginAndTheWorkedExample() {
        TradeMarketPriceFragment f = tradeTab(0);
        assertEquals(View.VISIBLE, f.defaultFl.getVisibility());
        assertEquals(View.GONE, f.rightTitleTv.getVisibility());
        login(" ", "8800126"); // a token the server does not know: 402
        EventBus.getDefault().post(new com.alpha.exmt.dao.eventbus.AccountChangeEvent());
        assertEquals(View.GONE, f.defaultFl.getVisibility());
        host.run(1000);
        assertEquals(View.VISIBLE, f.defaultFl.getVisibility());

        f.chiCangResult = new TradeChiCangListDao.TradeChiCangResult();
        f.chiCangResult.balance = "1000";
        f.chiCangResult.usedAmount = "200";
        TradeMarketPriceFragment.floatingProfit = -50;
        f.refreshPositionData(true);
        assertEquals("-$50.00 $950.00 $200.00 475.00% $750.00", text(f.totalProfitTv) + " " + text(f.netValueTv) + " "
                + text(f.usedAmountTv) + " " + text(f.forceCloseAmountTv) + " " + text(f.availableTv));
        assertEquals(ContextCompat.getColor(app(), R.color.mt_red), f.totalProfitTv.getCurrentTextColor());
        assertEquals("750.0", EventBus.getDefault().getStickyEvent(BalanceEvent.class).getBalance());
    }
}
