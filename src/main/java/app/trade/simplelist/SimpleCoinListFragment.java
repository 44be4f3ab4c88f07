/*
 * Shows a list of trading products as rows with name, change percentage, last price, spread, and
 * either bid/ask prices or a watchlist toggle. The host fills the list through setData, which
 * replaces productList and refreshes the adapter. refreshKLineData receives live quote events on a
 * background thread, updates the matching entity in place and posts a one-row refresh to the UI
 * thread. CoinViewHolder.bindData renders an entity and colours price moves, either by comparing
 * new values with what the row last showed or by using comparison flags stored on the entity.
 * selectMode picks the row layout when holders are created, so it should be set before rows exist;
 * compactMode can change at any time and triggers a full rebind.
 */
package app.trade.simplelist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.exmt.R;
import com.alpha.exmt.activity.kline.KLineActivity;
import com.alpha.exmt.dao.BaseErr;
import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.alpha.exmt.proto.ProtoBase;
import com.alpha.exmt.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.github.fujianlian.klinechart.KLineEntity;

import app.constants.Extras;
import app.main.core.net.HttpRequest;
import app.config.net.ws.ExposureTracker;
import app.common.core.util.LogUtil;
import app.main.core.util.NumberFormatter;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.main.core.util.price.PriceUtils;
import app.config.util.track.PageTracker;
import app.config.util.track.TrackEvent;
import app.main.core.widget.list.BaseViewHolder;
import app.main.core.widget.list.layout.BaseLayoutManager;
import app.ui.base.BaseListFragment;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleCoinListFragment extends BaseListFragment<ProductDetailEntity> {

    public static final String TAG = "SimpleCoinListFragment";
    /**
     * When true, rows use the selection layout with a watchlist toggle instead of bid/ask prices,
     * and row clicks do not open the chart.
     */
    public boolean selectMode = false;
    /**
     * When true, non-selection rows hide the bid/ask blocks and show the last price and change
     * blocks instead.
     */
    public boolean compactMode = false;
    /**
     * Set by setData and used as the suffix of the page name reported in setUserVisibleHint.
     */
    public String groupKey;


    /**
     * Copy-on-write because refreshKLineData reads and updates it on an EventBus background thread
     * while setData replaces its contents on the caller's thread. It is set to null in onDestroy,
     * so every reader checks for null first.
     */
    public CopyOnWriteArrayList<ProductDetailEntity> productList = new CopyOnWriteArrayList<>();

    @Override
    public int getItemCount() {
        // Reports 0 once onDestroy has released the list.
        return productList != null ? productList.size() : 0;
    }

    @Override
    public BaseLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-refresh is switched off on both the wrapper and its inner swipe layout, because
        // this list only changes through setData and quote events.
        if (pullRefreshRecycler != null && pullRefreshRecycler.getmSwipeRefreshLayout() != null) {
            pullRefreshRecycler.setEnabled(false);
            pullRefreshRecycler.getmSwipeRefreshLayout().setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate savedInstanceState->" + savedInstanceState);
        // These base-class flags are set in onCreate, before any view is built; registerEventBus
        // goes with the @Subscribe handler refreshKLineData.
        registerEventBus = true;
        itemAnimatorDisabled = true;
    }

    @Override
    public void onPageVisibleChanged(boolean visible) {
        super.onPageVisibleChanged(visible);
        LogUtil.i(TAG, "onPageVisibleChanged->" + visible);
        if (visible) {// 当 Fragment 可见时调用该方法
            // Exposure is reported only on the transition to visible, not when the page is hidden.
            ExposureTracker.trackExposure();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-empty list is emptied and then nulled; later network callbacks and binds see null
        // and skip their work.
        if (productList != null && productList.size() > 0) {
            productList.clear();
            productList = null;
        }
    }

    /**
     * 刷新KLine图数据
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void refreshKLineData(KLineEntity kLineEntity) {
        // Hidden pages ignore quotes, so their rows keep old prices until the next event or
        // setData. Because the subscription is sticky, the last quote posted before registration
        // is still delivered once.
        if (!isPageVisible()) {
            LogUtil.i(TAG, "页面不可见，不进行ui更新");
            return;
        }
        try {
            LogUtil.i(TAG, "refreshKLineData->" + new Gson().toJson(kLineEntity));
            // A quote without a symbol, without a last price, or with "-" as its last price
            // changes nothing.
            if (StringUtils.isNotEmpty(kLineEntity.SYMBOL) && StringUtils.isNotEmpty(kLineEntity.LASTPRICE) && !"-".equals(kLineEntity.LASTPRICE)) {
                // Only the first entity whose symbol matches is updated; the method returns after
                // it.
                for (int i = 0; i < productList.size(); i++) {
                    if (productList.get(i) != null && kLineEntity.SYMBOL.equals(productList.get(i).symbol)) {
                        productList.get(i).LASTPRICE = kLineEntity.LASTPRICE;
                        //更新买卖价格比较结果
                        int subResult = MarketSelectionListFragment.comparePrices(kLineEntity.BID, productList.get(i).BID);
                        if (subResult != 0) {
                            productList.get(i).sellPriceComparision = subResult;
                        }
                        subResult = MarketSelectionListFragment.comparePrices(kLineEntity.ASK, productList.get(i).ASK);
                        if (subResult != 0) {
                            productList.get(i).buyPriceComparision = subResult;
                        }
                        productList.get(i).optionalTimestamp = kLineEntity.TIMESTAMP;
                        productList.get(i).BID = kLineEntity.BID;
                        productList.get(i).ASK = kLineEntity.ASK;
                        if (productList.get(i).close_price != null) {
                            try {
                                double closePrice = Double.parseDouble(productList.get(i).close_price);
                                double latestPrice = Double.parseDouble(kLineEntity.LASTPRICE);
                                // The change is measured against the stored close price, in
                                // percent. For example, close 100 and last 105 give (105 - 100) /
                                // 100 * 100 = 5.0, stored as "5.0". A non-numeric price throws and
                                // is caught, leaving priceChangeRatio unchanged.
                                String priceRateStr = "" + (latestPrice - closePrice) / closePrice * 100;
                                productList.get(i).priceChangeRatio = priceRateStr;
                                PriceUtils.updatePriceState(productList.get(i), kLineEntity.ASK, kLineEntity.BID);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (adapter != null && getActivity() != null) {
                            // The index is copied into a final local for the Runnable. notifyItem
                            // must run on the UI thread because this handler runs on a background
                            // thread.
                            final int position = i;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItem(position);
                                }
                            });
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageRefresh() {

    }

    @Override
    public void onPageInvisible() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page is reported on every hint change, both visible and hidden, but only after
        // setData has supplied a non-empty group key.
        if (!TextUtils.isEmpty(groupKey)) {
            PageTracker.trackPage(TrackEvent.PAGE_PREFIX + groupKey);
        }
    }

    public void setCompactMode(boolean compactMode) {
        // An unchanged value returns early, so no needless full rebind happens; a change rebinds
        // every row because bindData switches the layouts on compactMode.
        if (this.compactMode == compactMode) {
            return;
        }
        this.compactMode = compactMode;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectMode(boolean selectMode) {
        // There is no adapter refresh: existing holders keep the layout inflated for the old
        // value, and only bindData's mode-dependent branches follow the new value on the next
        // bind.
        this.selectMode = selectMode;
    }

    public void onSearchTextChanged(String searchText) {

    }


    public void setData(String group, List<ProductDetailEntity> data) {
        this.groupKey = group;
        // A null list leaves the current rows in place, although groupKey is still replaced.
        if (data != null) {
            // The list is recreated if onDestroy has already released it.
            if (productList == null) {
                productList = new CopyOnWriteArrayList<>();
            }
            productList.clear();
            productList.addAll(data);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen per holder at creation time from the current selectMode.
        int resourceId = selectMode ? R.layout.listview_item_coin_simple_selection : R.layout.listview_item_selection_trade_exchange;
        View view = LayoutInflater.from(getActivity()).inflate(resourceId, parent, false);
        return new CoinViewHolder(view);
    }

    /**
     * Here selected means the row was already on the watchlist when it was bound: true sends a
     * remove request and false sends an add request. On success the stored flag is flipped, the
     * row rebinds, and the entity is posted as a sticky event so other subscribers see the new
     * state.
     */
    private void toggleSymbol(final String symbol, final int position, boolean selected) {
        HttpRequest httpRequest = new HttpRequest();
        if (selected) {
            httpRequest.send(new HttpRequest.RemoveSymbolRequest(symbol), new ProtoBase.ResponseCallback<BaseErr>() {
                @Override
                public void onSuccess(BaseErr response) {
                    // The position was captured at bind time and the list may have been replaced
                    // since, or released by onDestroy, so it is checked before use.
                    if (productList != null && position < productList.size() && productList.get(position) != null && adapter != null) {
                        productList.get(position).symbol_added = ProductDetailEntity.TYPE_OF_NOT_ADD;
                        adapter.notifyItem(position);
                        //自选数据更新
                        EventBus.getDefault().postSticky(productList.get(position));
                    }
                }

                @Override
                public void onFailure(String message, BaseErr errorData) {
                    // A null message is shown as the text "null" because of the string
                    // concatenation.
                    ToastUtils.show(getHostContext(), "" + message);
                }
            });
        } else {
            httpRequest.send(new HttpRequest.AddSymbolRequest(symbol), new ProtoBase.ResponseCallback<BaseErr>() {
                @Override
                public void onSuccess(BaseErr response) {
                    // Same guard as the remove callback: the bind-time position may no longer be
                    // valid.
                    if (productList != null && position < productList.size() && productList.get(position) != null && adapter != null) {
                        productList.get(position).symbol_added = ProductDetailEntity.TYPE_OF_ADDED;
                        adapter.notifyItem(position);

                        //自选数据更新
                        EventBus.getDefault().postSticky(productList.get(position));
                    }
                }

                @Override
                public void onFailure(String message, BaseErr errorData) {
                    // A failed add leaves symbol_added and the icon as they were.
                    ToastUtils.show(getHostContext(), "" + message);
                }
            });
        }
    }

    /**
     * Holds one row's views. Views absent from the inflated layout come back from findViewById as
     * null, which is why spreadText is null-checked in bindData.
     */
    public class CoinViewHolder extends BaseViewHolder{

        public TextView nameTv;// 币种名称
        public TextView nameShowTv;
        public TextView latestPriceTv;// 最新价格
        public TextView upDownScopeTv;// 涨跌幅

        public ImageView arrowIcon;
        public ImageView logoIcon;
        public ImageView selectIcon;
        public TextView sellPriceText;
        public TextView buyPriceText;
        public TextView spreadText;

        public FrameLayout sellPriceLayout;
        public FrameLayout buyPriceLayout;
        public FrameLayout upDownLayout;
        public LinearLayout latestPriceLayout;

        public CoinViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.coinNameTv);
            nameShowTv = itemView.findViewById(R.id.coinNameShowTv);
            latestPriceTv = itemView.findViewById(R.id.latestPriceTv);
            upDownScopeTv = itemView.findViewById(R.id.upDownScopeTv);

            selectIcon = itemView.findViewById(R.id.selectIv);
            arrowIcon = itemView.findViewById(R.id.arrowIv);
            logoIcon = itemView.findViewById(R.id.logoIv);
            latestPriceLayout = itemView.findViewById(R.id.latestPriceLl);
            upDownLayout = itemView.findViewById(R.id.upDownFl);
            sellPriceLayout = itemView.findViewById(R.id.sellPriceFl);
            buyPriceLayout = itemView.findViewById(R.id.buyPriceFl);
            sellPriceText = itemView.findViewById(R.id.sellPriceTv);
            buyPriceText = itemView.findViewById(R.id.buyPriceTv);
            spreadText = itemView.findViewById(R.id.spreadTv);
            // Holders are kept out of the recycled pool, so text left from a previous bind belongs
            // to the same row's item. bindData depends on this when it compares new prices with
            // the shown text.
            setIsRecyclable(false);
        }

        @Override
        public void onItemClick(View v, int position) {
            // In select mode a row click does nothing; the toggle icon handles interaction
            // instead.
            if (productList != null && position < productList.size() && !selectMode) {
                ProductDetailEntity tradeExchangeEntity = productList.get(position);
                if (tradeExchangeEntity != null && getActivity() != null) {
                    // KLineActivity receives only the symbol string, under Extras.TRADE_EXCHANGE.
                    startActivity(new Intent(getActivity(), KLineActivity.class).putExtra(Extras.TRADE_EXCHANGE, tradeExchangeEntity.symbol));
                }
            }
        }

        @Override
        public void bindData(int position) {

            if (productList != null && position < productList.size() && getActivity() != null) {
                final ProductDetailEntity entity = productList.get(position);
                if (entity == null) {
                    return;
                }
                try {
                    // Only URLs starting with "http" are loaded; otherwise the logo is INVISIBLE
                    // rather than GONE, so the name column stays aligned.
                    if (StringUtils.isNotEmpty(entity.logoUrl) && entity.logoUrl.startsWith("http")) {
                        logoIcon.setVisibility(View.VISIBLE);
                        Glide.with(getContext()).load(entity.logoUrl).centerCrop().into(logoIcon);
                    } else {
                        logoIcon.setVisibility(View.INVISIBLE);
                    }

                    nameShowTv.setText("" + entity.symbol_name);
                    String upDownScope = "";
                    // priceChangeRatio is already a percentage and is preferred. price_rate is a
                    // fraction: for example "0.012345" is rounded to "0.0123", multiplied by 100
                    // to give 1.23, and shown as "1.23%".
                    if (StringUtils.isNotEmpty(entity.priceChangeRatio)) {
                        upDownScope = StringUtils.round(entity.priceChangeRatio, 2) + "%";
                        upDownScopeTv.setText(upDownScope);
                    } else if (StringUtils.isNotEmpty(entity.price_rate)) {
                        // 涨幅显示 四舍五入
                        String priceRate = StringUtils.round(entity.price_rate, 4);
                        // 转换为百分比
                        double doublePriceRate = Double.parseDouble(priceRate) * 100;
                        upDownScope = StringUtils.round(String.valueOf(doublePriceRate), 2) + "%";
                        upDownScopeTv.setText(upDownScope);
                    } else {
                        upDownScope = "-%";
                        upDownScopeTv.setText(upDownScope);
                    }
                    // A sign is added only to non-negative values: "1.23%" becomes "+1.23%", while
                    // "-0.5%" and the placeholder "-%" stay as they are.
                    if(!upDownScope.startsWith("-")){
                        upDownScope = "+"+upDownScope;
                    }
                    nameTv.setText(entity.symbol_show + "(" + upDownScope + ")");
                    // The close price is written back into the entity, so later binds and quote
                    // comparisons start from it.
                    if (StringUtils.isEmpty(entity.LASTPRICE) && StringUtils.isNotEmpty(entity.close_price)) {
                        entity.LASTPRICE = entity.close_price;
                    }
                    // Colours and the arrow are applied only when priceChangeRatio is present;
                    // rows with only price_rate keep their default colours.
                    if (entity.LASTPRICE != null && entity.priceChangeRatio != null && entity.priceChangeRatio.length() > 0) {
                        // The new price is compared with the text still shown from the previous
                        // bind, so this must run before latestPriceTv is set at the end of this
                        // block. The prices are compared as numbers.
                        int changeResult = MarketSelectionListFragment.comparePrices(entity.LASTPRICE, "" + latestPriceTv.getText());
                        // Direction is taken from the leading '-' of the ratio text. Normal rows
                        // show it as a red or green background; select mode only tints the text.
                        if (entity.priceChangeRatio.charAt(0) == '-') {//如果是跌
                            if (!selectMode) {
                                upDownScopeTv.setBackgroundResource(R.drawable.shape_btn_checked_red_least_round);
                            } else {
                                upDownScopeTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.mt_red));
                            }
                        } else {
                            if (!selectMode) {
                                upDownScopeTv.setBackgroundResource(R.drawable.shape_btn_checked_green_least_round);
                            } else {
                                upDownScopeTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.mt_green));
                            }
                        }
                        // An unchanged price hides the arrow but keeps the previous text colour.
                        if (changeResult == 0) {
                            arrowIcon.setVisibility(View.INVISIBLE);
                        } else if (changeResult > 0) {
                            latestPriceTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.mt_green));
                            arrowIcon.setVisibility(View.VISIBLE);
                            arrowIcon.setImageResource(R.mipmap.arrow_up_green);
                        } else {
                            latestPriceTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.mt_red));
                            arrowIcon.setVisibility(View.VISIBLE);
                            arrowIcon.setImageResource(R.mipmap.arrow_down_red);
                        }
                    }
                    // This runs after the comparison above, so the next bind compares against this
                    // value.
                    latestPriceTv.setText("" + StringUtils.formatPrice(entity.LASTPRICE));

                    if (spreadText != null) {
                        // A missing spread is shown as "-".
                        String spread = "-";
                        if (StringUtils.isNotEmpty(entity.spread)) {
                            spread = entity.spread;
                        }
                        spreadText.setText(spread);
                    }

                    if (selectMode) {
                        boolean selected = false;
                        if (ProductDetailEntity.TYPE_OF_ADDED.equals(entity.symbol_added)) {//是否被选择
                            selected = true;
                            selectIcon.setImageResource(R.mipmap.icon_selected);
                        } else {
                            selectIcon.setImageResource(R.mipmap.icon_add_selection);
                        }
                        // The watchlist state is captured at bind time; after a successful toggle
                        // the row rebinds, and a new listener is made with the updated state.
                        final boolean checked = selected;
                        selectIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleSymbol(entity.symbol, position, checked);
                            }
                        });

                    } else {
                        //买价、卖价
                        if (StringUtils.isEmpty(entity.ASK)) {
                            buyPriceText.setText("-");
                        } else {
                            int result = entity.ASK.compareTo(buyPriceText.getText().toString());
                            // The highlight comes from the flag set in refreshKLineData. A flag of
                            // 0 leaves whatever background the row already had.
                            if (entity.buyPriceComparision > 0) {
                                buyPriceText.setBackgroundResource(R.drawable.shape_btn_checked_green_least_round);
                            } else if (entity.buyPriceComparision < 0) {
                                buyPriceText.setBackgroundResource(R.drawable.shape_btn_checked_red_least_round);
                            }
                            // ASK fills the buy column and BID fills the sell column, each
                            // formatted with the entity's digits.
                            buyPriceText.setText(NumberFormatter.format(entity.ASK, entity.digits));
                        }

                        if (StringUtils.isEmpty(entity.BID)) {
                            sellPriceText.setText("-");
                        } else {
                            int result = entity.BID.compareTo(sellPriceText.getText().toString());
                            if (entity.sellPriceComparision > 0) {
                                sellPriceText.setBackgroundResource(R.drawable.shape_btn_checked_green_least_round);
                            } else if (entity.sellPriceComparision < 0) {
                                sellPriceText.setBackgroundResource(R.drawable.shape_btn_checked_red_least_round);
                            }
                            sellPriceText.setText(NumberFormatter.format(entity.BID, entity.digits));
                        }
                        // In compact mode the bid/ask blocks are GONE and the last-price and
                        // change blocks appear; otherwise the reverse.
                        sellPriceLayout.setVisibility(compactMode ? View.GONE : View.VISIBLE);
                        buyPriceLayout.setVisibility(compactMode ? View.GONE : View.VISIBLE);

                        latestPriceLayout.setVisibility(compactMode ? View.VISIBLE : View.GONE);
                        upDownLayout.setVisibility(compactMode ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception e) {
                    // Any failure, such as a non-numeric price_rate, stops this row's update
                    // part-way and leaves the remaining views as they were.
                    e.printStackTrace();
                }

            }
        }
    }
}
