/*
 * Shows the order-book depth for one trading symbol as two lists, bids on the left and asks on the
 * right. Depth events arrive through EventBus on the main thread, and only those whose normalised
 * symbol matches tradeExchange are used. Matching data is drawn at once while the page is visible.
 * Data that arrives while the page is hidden is kept in cachedDepthData and drawn when the page
 * becomes visible again. Each side's adapter is created on its first data and later updated in
 * place.
 */
package com.alpha.exmt.activity.trade.depth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.alpha.exmt.R;
import com.alpha.exmt.dao.eventbus.NewStatusEvent;
import com.alpha.exmt.dao.kline.depth.DepthDataDao;
import com.alpha.exmt.dao.kline.depth.DepthDataHelper;
import com.alpha.exmt.dao.kline.depth.DepthEntity;

import app.common.core.base.BaseFragment;
import app.constants.Extras;
import app.common.core.ui.trade.depth.DepthListAdapter;
import app.common.core.util.LogUtil;
import app.common.core.util.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DepthFragment extends BaseFragment {

    public static final String TAG = "DepthFragment";
    public ListView leftDepthListView;
    public ListView rightDepthListView;
    /**
     * Null until the first non-null formatted bid list arrives; after that it is reused by every
     * later refresh and by a recreated view.
     */
    public DepthListAdapter leftAdapter;
    public DepthListAdapter rightAdapter;
    /**
     * the symbol that current depth fragment belongs to.
     */
    public String tradeExchange;
    /**
     * depth data received while the page is not visible,
     * used to refresh the page once it becomes visible.
     */
    public DepthDataDao cachedDepthData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_depth_fragment, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        leftDepthListView = rootView.findViewById(R.id.leftDepthLv);
        rightDepthListView = rootView.findViewById(R.id.rightDepthLv);
        leftDepthListView.setDivider(null);
        rightDepthListView.setDivider(null);
        // A recreated view takes the adapters of the previous one (null before the first data).
        leftDepthListView.setAdapter(leftAdapter);
        rightDepthListView.setAdapter(rightAdapter);
        // Arguments, when present, replace any value given earlier through setTradeExchange. A
        // missing key yields an empty string, which makes onDepthDataChanged ignore every event.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tradeExchange = bundle.getString(Extras.TRADE_EXCHANGE, "");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy, so depth events can arrive before the
        // page is first visible. This runs again when the view is recreated: register only once.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The event is posted as sticky, so subscribers that register later still receive it. It
        // is posted again whenever the page becomes visible.
        EventBus.getDefault().postSticky(new NewStatusEvent(true));
    }

    /**
     * Runs on the main thread because it ends up touching the list views, and it is called for
     * every DepthDataDao posted to the default bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDepthDataChanged(DepthDataDao data) {
        LogUtil.e(TAG, "onDepthDataChanged");
        if (StringUtils.isEmpty(tradeExchange) || data == null)
            return;
        String rawSymbol = data.symbol;
        if (rawSymbol == null)
            return;
        // Normalises the event symbol before matching, e.g. "btc/usdt" becomes "BTCUSDT". That
        // matches a tradeExchange of "btcusdt" through the uppercase comparison below.
        String symbol = rawSymbol.replaceAll("/", "")
                .toUpperCase();
        LogUtil.e(TAG, "深度图数据解析后对应的symbol是->" + symbol);
        if (symbol != null && tradeExchange.toUpperCase().equals(symbol)) {
            // Data is kept only while the page is hidden and the fragment is still attached.
            // refreshData below then returns without drawing, so this cache is what
            // onPageVisibleChanged replays later.
            if (!isPageVisible() && isAdded()) {
                cachedDepthData = data;
            }
            refreshData(data);
        }
    }

    /**
     * Formats bids as the buy side (true) and asks as the sell side (false) through
     * DepthDataHelper. Each side is handled on its own, so data carrying only one side leaves the
     * other list as it was.
     */
    public void refreshData(DepthDataDao data) {
        LogUtil.e(TAG, "refreshData");
        // Nothing is drawn while the page is hidden, and a null cache passed from
        // onPageVisibleChanged is ignored here.
        if (data == null || !isPageVisible()) {
            LogUtil.d(TAG, "");
            return;
        }
        if (data.bids != null) {
            List<DepthEntity> depthBuyList = DepthDataHelper.formatDepthData(data.bids, true);
            if (depthBuyList != null) {
                // The first list creates the adapter and attaches it to the view, and later lists
                // only replace the adapter's contents.
                if (leftAdapter == null) {
                    leftAdapter = new DepthListAdapter(depthBuyList, getActivity(), R.layout.listview_item_depth_left);
                    leftDepthListView.setAdapter(leftAdapter);
                } else {
                    leftAdapter.updateData(depthBuyList);
                }
            }
        }
        if (data.asks != null) {
            List<DepthEntity> depthSellList = DepthDataHelper.formatDepthData(data.asks, false);
            if (depthSellList != null) {
                if (rightAdapter == null) {
                    rightAdapter = new DepthListAdapter(depthSellList, getActivity(), R.layout.listview_item_depth_right);
                    rightDepthListView.setAdapter(rightAdapter);
                } else {
                    rightAdapter.updateData(depthSellList);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the single registration in onActivityCreated, so no events reach a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        cachedDepthData = null;
    }

    /**
     * Affects only events handled after the call.
     */
    public void setTradeExchange(String tradeExchange) {
        this.tradeExchange = tradeExchange;
    }

    @Override
    public void onPageVisibleChanged(boolean isVisible) {
        super.onPageVisibleChanged(isVisible);
        // On becoming visible, posts the sticky status event and draws whatever depth data was
        // cached while hidden.
        if (isVisible) {
            LogUtil.d(TAG, "onPageVisibleChanged 从缓存拿数据进行页面刷新");
            EventBus.getDefault().postSticky(new NewStatusEvent(true));
            refreshData(cachedDepthData);
        }
    }
}
