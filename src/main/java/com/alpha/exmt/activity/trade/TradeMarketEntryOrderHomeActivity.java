/*
 * Hosts the order entry fragment and feeds it product details. initView attaches the fragment or
 * reuses an existing one. initData picks the symbol from the order being edited or from the
 * trade_exchange extra, clears a shared BaseApplication.currentProductDetail that belongs to
 * another symbol, and requests the details. onStart sets the first buy/sell side once the fragment
 * has a view. showSymbolList fetches all groups once and flattens them; a pick in the dialog goes
 * through switchSymbol, which resets the fragment, sets the result and reloads details. The symbol
 * field is shared by all these steps, so late replies for an earlier symbol are ignored.
 */
package com.alpha.exmt.activity.trade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alpha.exmt.Base.BaseActivity;
import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.R;
import com.alpha.exmt.activity.market.MarketSelectionHomeActivity;
import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.alpha.exmt.dao.trade.ProductDetailWholeEntity;
import com.alpha.exmt.dao.trade.SymbolInfoDao;
import com.alpha.exmt.dao.trade.TradeOrderEntity;
import com.alpha.exmt.proto.ProtoBase;
import com.github.fujianlian.klinechart.KLineEntity;

import java.util.ArrayList;
import java.util.List;

import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.main.core.net.HttpRequest;

/**
 * The order entry screen: hosts TradeMarketEntryOrderFragment (a new pending order, or with
 * trade_order_entity the edit of one), loads the product's details for it, starts it on the side
 * given by is_sell_mode, and lets the user switch the product (the switch is the screen's result).
 */
public class TradeMarketEntryOrderHomeActivity extends BaseActivity {

    /**
     * Taken from the container when the fragment manager already holds one, so a recreated screen
     * does not add a second fragment.
     */
    private TradeMarketEntryOrderFragment fragment;
    /** The symbol whose details are wanted now. */
    private String symbol;
    /**
     * Makes the side be applied once per instance, since onStart runs again every time the screen
     * comes back to the front.
     */
    private boolean sideApplied = false;
    /**
     * All groups' products in one list, cached after the first successful fetch; null until then.
     */
    private List<ProductDetailEntity> symbolList;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_trade_entry_order_home);
        findViewById(R.id.entryOrderBackTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fragment = (TradeMarketEntryOrderFragment) getSupportFragmentManager().findFragmentById(R.id.entryOrderContainerFl);
        if (fragment == null) {
            fragment = new TradeMarketEntryOrderFragment();
            // commitNow attaches the fragment before initView returns, so later steps can use its
            // view and fields at once.
            getSupportFragmentManager().beginTransaction().add(R.id.entryOrderContainerFl, fragment).commitNow();
        }
    }

    @Override
    public void initData() {
        super.initData();
        TradeOrderEntity order = (TradeOrderEntity) getIntent().getSerializableExtra("trade_order_entity");
        // An edited order's symbol takes precedence over the trade_exchange extra.
        symbol = order != null ? order.symbol : getIntent().getStringExtra("trade_exchange");
        ((TextView) findViewById(R.id.entryOrderTitleTv)).setText(order != null ? R.string.trade_edit_order_title : R.string.trade_entry_order_title);
        // The fragment starts from currentProductDetail: details of another symbol must not reach it.
        ProductDetailWholeEntity current = BaseApplication.currentProductDetail;
        // The shared details are kept only for the same symbol; a null symbol also clears them.
        if (current != null && (symbol == null || !symbol.equals(current.symbol))) {
            BaseApplication.currentProductDetail = null;
        }
        // With an empty symbol, loadProductDetail sends nothing.
        loadProductDetail(symbol);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment has read its extras now; a new order starts on the side the caller chose.
        if (!sideApplied && fragment.getView() != null) {
            sideApplied = true;
            if (!fragment.isEditMode) {
                // Defaults to true, so without the extra a new order starts on the sell side.
                boolean sell = getIntent().getBooleanExtra("is_sell_mode", true);
                fragment.sellLadderView.setSelectedColor(ContextCompat.getColor(this, R.color.mt_red_light));
                fragment.buyLadderView.setSelectedColor(ContextCompat.getColor(this, R.color.mt_green_light));
                // Both ladders are reset to sell-selected before the click, so the click below
                // starts from the same state whichever side was asked for.
                fragment.sellLadderView.setMSelected(true);
                fragment.buyLadderView.setMSelected(false);
                (sell ? fragment.sellLadderView : fragment.buyLadderView).performClick();
            }
        }
    }

    /** Lets the user pick another product (not while editing an order). */
    public void showSymbolList() {
        // While an order is being edited its product cannot change.
        if (fragment == null || fragment.isEditMode) return;
        // Later calls reuse the cached list without a new request.
        if (symbolList != null) {
            showSymbolDialog();
            return;
        }
        MarketSelectionHomeActivity.fetchSymbolGroups(new ProtoBase.ResponseCallback<MarketSelectionHomeActivity.SymbolGroupsDao>() {
            @Override
            public void onSuccess(MarketSelectionHomeActivity.SymbolGroupsDao response) {
                // An empty reply shows nothing and leaves symbolList null, so the next call
                // fetches again.
                if (response == null || response.result == null || response.result.list == null) return;
                symbolList = new ArrayList<>();
                for (MarketSelectionHomeActivity.SymbolGroupsDao.Group group : response.result.list) {
                    // Groups without a list are skipped; a product listed in two groups appears
                    // twice in the dialog.
                    if (group.list != null) symbolList.addAll(group.list);
                }
                showSymbolDialog();
            }

            @Override
            public void onFailure(String msg, MarketSelectionHomeActivity.SymbolGroupsDao response) {
                ToastUtils.show(TradeMarketEntryOrderHomeActivity.this, StringUtils.isEmpty(msg) ? getString(R.string.try_later) : msg);
            }
        });
    }

    private void showSymbolDialog() {
        // The reply can arrive after the screen has started closing; no dialog is built then.
        if (isFinishing()) return;
        String[] names = new String[symbolList.size()];
        for (int i = 0; i < names.length; i++) {
            ProductDetailEntity product = symbolList.get(i);
            // Prefers symbol_show; the concatenation makes the entry a String whatever symbol
            // holds.
            names[i] = StringUtils.isNotEmpty(product.symbol_show) ? product.symbol_show : "" + product.symbol;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.trade_choose_symbol)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position picked in the dialog matches the position in symbolList,
                        // because names was built in the same order.
                        switchSymbol(symbolList.get(which));
                    }
                })
                .show();
    }

    private void switchSymbol(ProductDetailEntity product) {
        // An empty symbol or the current one changes nothing and sets no result.
        if (StringUtils.isEmpty(product.symbol) || product.symbol.equals(symbol)) return;
        // Updated before the request, so the check in loadProductDetail accepts only this symbol's
        // reply.
        symbol = product.symbol;
        fragment.resetForSymbol(product.symbol, StringUtils.isNotEmpty(product.symbol_show) ? product.symbol_show : product.symbol);
        // Hands the new symbol back to the caller under trade_exchange, the same extra this screen
        // reads on start.
        setResult(RESULT_OK, new Intent().putExtra("trade_exchange", product.symbol));
        loadProductDetail(product.symbol);
        // A quote already cached for the new symbol is applied at once instead of waiting for the
        // next one.
        KLineEntity quote = BaseApplication.kLineEntityMap.get(product.symbol);
        if (quote != null) fragment.refreshKLineData(quote);
    }

    private void loadProductDetail(final String requested) {
        // An empty symbol sends no request.
        if (StringUtils.isEmpty(requested)) return;
        new HttpRequest().send(new HttpRequest.SymbolInfoRequest(requested), new ProtoBase.ResponseCallback<SymbolInfoDao>() {
            @Override
            public void onSuccess(SymbolInfoDao data) {
                // A reply for a product the user has left since is dropped.
                if (data == null || data.result == null || !requested.equals(symbol)) return;
                BaseApplication.currentProductDetail = data.result;
                // A quote that came first was filled without the stop distance: fill again from the next one.
                if (fragment.productDetail == null) fragment.autoFillPrice = true;
                fragment.setProductDetail(data.result);
            }

            @Override
            public void onFailure(String msg, SymbolInfoDao data) {
                // On failure the fragment keeps whatever details it had before.
                ToastUtils.show(TradeMarketEntryOrderHomeActivity.this, StringUtils.isEmpty(msg) ? getString(R.string.try_later) : msg);
            }
        });
    }
}
