/*
 * Tests the entry-order screen reached from the trade tab's title button. The screen validates
 * prices, stop loss and take profit against the quote, with a minimum distance of 50 points. It
 * submits signed orders, shows the result dialog that leads to the orders page, edits a pending
 * order, switches product, and handles server refusal, a missing signing key and a missing
 * account. f always points at the fragment in the entry container of the activity in front.
 */
package com.alpha.exmt.activity.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.dao.trade.TradeOrderEntity;
import com.alpha.exmt.widget.simpleinputview.SimpleInputView;
import com.github.fujianlian.klinechart.KLineEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.List;

import app.common.core.util.SpUtil;
import app.config.net.ws.ExposureTracker;
import app.core.main.adapter.TradeHomeTabAdapter;
import app.trade.marketprice.TradeMarketPriceFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TradeMarketEntryOrderFragmentTest extends AppTestBase {
    private TradeMarketEntryOrderFragment f;

    private void open(String account) {
        // Clearing the selected product lets the trade tab start from the products page's EURUSD.
        ExposureTracker.setSelectedProduct(null); // the products page selects EURUSD
        login(account + ".t", account);
        startMain();
        // Restarting main with trade_page_position 0 selects the trade tab's first page before the
        // title is clicked.
        host.start(new Intent(app(), TabMainActivity.class).putExtra("trade_page_position", 0));
        host.run(1000);
        tradeTab().rightTitleTv.performClick();
        f = entry(host.run(2000));
    }

    private TradeMarketPriceFragment tradeTab() {
        return (TradeMarketPriceFragment) ((TabMainActivity) host.current()).tabAdapter.getFragment(TabMainActivity.TAB_THIRD);
    }

    private static TradeMarketEntryOrderFragment entry(Activity a) {
        return (TradeMarketEntryOrderFragment) ((TradeMarketEntryOrderHomeActivity) a).getSupportFragmentManager().findFragmentById(R.id.entryOrderContainerFl);
    }

    /**
     * Uses BigDecimal so that adding to the quote does not pick up binary rounding. For example,
     * "1.08000" plus "0.001" gives "1.08100", and toPlainString keeps the result out of exponent
     * form.
     */
    private String bid(String by) {
        return new BigDecimal(f.quote.BID).add(new BigDecimal(by)).toPlainString();
    }

    /**
     * Waits 1500 ms for the server's reply. If no new dialog appeared, the dialog returned is an
     * older one.
     */
    private Dialog submit() {
        f.submitButton.performClick();
        host.run(1500);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the hint that the input change produced, and is empty when the value passes.
     */
    private String set(SimpleInputView input, String value) {
        input.setContent(value);
        return f.hintView.getText().toString();
    }

    /** A sell limit 100 points off; the result dialog leads to the orders page. */
    @Test
    public void placesASignedOrderThatTheOrdersPageShows() {
        placeOrder("8800123");
    }

    /** The signing key and the personal stream follow the login: after logging in as another account, its order goes through. */
    @Test
    public void placesAnOrderAfterLoggingInAsAnotherAccount() {
        login("8800126.t", "8800126");
        TabMainActivity main = startMain();
        open("8800127");
        // After 1000 ms of incoming quotes the cleared field is still empty, so the quotes do not
        // refill it.
        f.limitInput.setContent(""); // cleared to type another price while quotes keep coming
        host.run(1000);
        assertEquals("", f.limitInput.getContent());
        f.limitInput.setContent(bid("0.001"));
        assertTrue(shadowOf((android.app.AlertDialog) submit()).getMessage().toString().startsWith("单号: "));
        assertTrue(main.personWsManager.isConnected());
    }

    /**
     * Places a sell limit one pip (0.001) above the bid. Button -1 is the dialog's positive
     * button, which moves the trade tab to the orders page, and the first position there is
     * returned for the edit test.
     */
    private List<TradeOrderEntity> placeOrder(String account) {
        open(account);
        // Shows the lot range 0.01 to 50 and a balance of 10000.00.
        assertEquals("单笔可交易手数：0.01-50手 可用余额：$10000.00", f.handNumHintView.getText() + " " + f.balanceView.getText());
        f.limitInput.setContent(bid("0.001"));
        android.app.AlertDialog result = (android.app.AlertDialog) submit();
        assertTrue(shadowOf(result).getMessage().toString().startsWith("单号: 1"));
        result.getButton(-1).performClick();
        host.run(1500);
        assertEquals(TradeHomeTabAdapter.PAGE_ORDERS, tradeTab().homeViewPager.getCurrentItem());
        assertEquals("3", tradeTab().tradeHomeTabAdapter.positionList.get(0).cmd); // sell limit
        return tradeTab().tradeHomeTabAdapter.positionList;
    }

    @Test
    public void editsThePendingOrderOverTheModifySocket() {
        List<TradeOrderEntity> orders = placeOrder("8800124");
        String ticket = orders.get(0).ticket;
        // The orders page is the trade tab's second child fragment. Tapping its first row reopens
        // the entry screen in edit mode for that ticket.
        Fragment ordersPage = tradeTab().getChildFragmentManager().getFragments().get(1);
        ((ListView) ordersPage.getView().findViewById(R.id.tradeHomeLv)).performItemClick(null, 0, 0);
        f = entry(host.run(2000));
        // In edit mode the side and the amount are fixed, so the buy ladder and the amount field
        // are disabled.
        assertTrue(f.isEditMode && f.isSell && f.isLimit && !f.buyLadderView.isEnabled() && !f.amountInput.getContentEt().isEnabled());
        assertEquals(ticket + " 号委托修改", f.submitButton.getText().toString());
        // For a sell, the stop loss must lie above the price, so bid + 0.003 sits above the new
        // price of bid + 0.002. The order in the list is updated in place.
        String price = bid("0.002"), sl = bid("0.003");
        f.limitInput.setContent(price);
        f.holdDamageInput.setContent(sl);
        ((android.app.AlertDialog) submit()).getButton(-1).performClick();
        host.run(1500);
        assertEquals(price + " " + sl, orders.get(0).openPrice + " " + orders.get(0).sl);
    }

    @Test
    public void priceRulesShowTheirHintsAndColours() {
        open("8800125");
        KLineEntity q = new KLineEntity();
        q.SYMBOL = f.exchange;
        q.BID = "1.00000";
        q.ASK = "1.00020";
        // With a bid of 1.00000, the minimum sell limit is 1.00000 + 50 × 0.00001 = 1.00050. At
        // that price, a stop loss of 1.00090 is only 40 points away and fails, while 1.00100
        // passes. A take profit of 1.00010 is only 40 points away and fails, while 1.00000 passes.
        f.refreshKLineData(q); // EURUSD: 5 digits, 50 points apart
        int red = ContextCompat.getColor(app(), R.color.mt_red);
        // 60 lots is above the maximum of 50.
        assertEquals("手数不在可交易范围内", set(f.amountInput, "60"));
        assertEquals(red, f.handNumHintView.getCurrentTextColor());
        set(f.amountInput, "0.1");
        assertEquals("价格不在有效范围内 最小值：1.00050", set(f.limitInput, "1.00040") + " " + f.holdPriceHintView.getText());
        assertEquals(red, f.holdPriceHintView.getCurrentTextColor());
        assertEquals("", set(f.limitInput, "1.00050"));
        assertEquals("止损价不在有效范围内", set(f.holdDamageInput, "1.00090"));
        assertEquals("止盈价不在有效范围内", set(f.holdDamageInput, "1.00100") + set(f.holdProfitInput, "1.00010"));
        assertEquals("", set(f.holdProfitInput, "1.00000"));
        // buy, then stop (LimitPicker): filled from the ask
        f.buyLadderView.performClick();
        assertEquals("0.99970", f.limitInput.getContent());
        f.limitInput.findViewById(R.id.sivTitleTv).performClick();
        ((TextView[]) ReflectionHelpers.getField(f.limitPicker, "options"))[1].performClick();
        assertEquals("止损 1.00070 最小值：1.00070", f.limitInput.<TextView>findViewById(R.id.sivTitleTv).getText()
                + " " + f.limitInput.getContent() + " " + f.holdPriceHintView.getText());
        // another product from showSymbolList
        f.coinNameView.performClick();
        host.run(1000);
        // The fourth item of the product list is AUDUSD.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        host.run(1000);
        assertEquals("AUDUSD AUD/USD", f.exchange + " " + f.coinNameView.getText());
    }

    @Test
    public void serverRefusalMissingKeyAndMissingAccount() {
        open("8800126");
        // 0.015 lies inside 0.01 to 50 but is not a multiple of 0.01, so only the server refuses
        // it, and its message appears as a toast.
        f.amountInput.setContent("0.015"); // within the limits, but not a whole step
        f.limitInput.setContent(bid("0.001"));
        submit();
        assertEquals("手数需在 0.01 至 50 之间，步长 0.01", ShadowToast.getTextOfLatestToast());
        // With an empty key, the submit fails with a retry toast, and a new key is fetched and
        // stored.
        SpUtil.putValue(app(), "security_key", "");
        f.amountInput.setContent("0.1");
        submit();
        assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(SpUtil.getString(app(), "security_key", "").isEmpty());
        // After logging in again with "0", the submit asks the user to log in and isLoggedIn() is
        // false.
        login("8800126.t", "0");
        TextView ask = ((AlertDialog) submit()).findViewById(android.R.id.message);
        assertEquals(app().getString(R.string.util_login_hint), ask.getText().toString());
        assertFalse(f.isLoggedIn());
    }
}
