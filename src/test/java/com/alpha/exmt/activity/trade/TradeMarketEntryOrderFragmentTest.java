package com.alpha.exmt.activity.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.alpha.exmt.AppHost;
import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.TabMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.core.util.SpUtil;
import app.trade.marketprice.TradeMarketPriceFragment;

public class TradeMarketEntryOrderFragmentTest extends AppTestBase {
    @Test
    public void probe() {
        login("8800123.t", "8800123");
        TabMainActivity main = startMain();
        host.start(new Intent(app(), TabMainActivity.class).putExtra("trade_page_position", 0));
        host.run(2000);
        TradeMarketPriceFragment tab = (TradeMarketPriceFragment) main.tabAdapter.getFragment(TabMainActivity.TAB_THIRD);
        tab.rightTitleTv.performClick();
        Activity a = host.run(3000);
        System.out.println("PROBE current=" + a + " key=" + SpUtil.getString(app(), "security_key", ""));
        TradeMarketEntryOrderFragment f = (TradeMarketEntryOrderFragment) ((TradeMarketEntryOrderHomeActivity) a).getSupportFragmentManager().findFragmentById(com.alpha.exmt.R.id.entryOrderContainerFl);
        System.out.println("PROBE exch=" + f.exchange + " quote=" + (f.quote == null ? null : f.quote.BID + "/" + f.quote.ASK)
                + " limit=" + f.limitInput.getContent() + " amount=" + f.amountInput.getContent() + " hint=" + f.hintView.getText()
                + " bal=" + f.balanceView.getText() + " texts=" + AppHost.texts(a.getWindow().getDecorView()));
        f.limitInput.setContent(new java.math.BigDecimal(f.quote.BID).add(new java.math.BigDecimal("0.01")).toPlainString());
        f.submitButton.performClick();
        host.run(2000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("PROBE toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + (d == null ? null : org.robolectric.Shadows.shadowOf(d).getMessage()));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity m = host.run(2000);
        TradeMarketPriceFragment tab2 = (TradeMarketPriceFragment) ((TabMainActivity) m).tabAdapter.getFragment(TabMainActivity.TAB_THIRD);
        System.out.println("PROBE cur=" + m + " page=" + tab2.homeViewPager.getCurrentItem() + " list=" + tab2.tradeHomeTabAdapter.positionList.size()
                + " texts=" + AppHost.texts(tab2.getView()));
    }
}
