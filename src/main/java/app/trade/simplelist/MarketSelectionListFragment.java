/*
 * Shows the user's watchlist of trading symbols as a list whose last row is a placeholder footer
 * that opens the watchlist editor or a login page. Each time the page becomes visible it requests
 * the list over HTTP, stores it through setProducts, which appends the footer entity, and
 * subscribes those symbols on the host screen's quote socket. Sticky EventBus events then keep the
 * rows current: KLineEntity quotes update price, bid, ask, change ratio and spread on a background
 * thread, and ProductDetailEntity events add or remove a symbol on the main thread. Row binding
 * compares each new price with the text the view already shows to pick colors and arrows, and the
 * edit-mode flag swaps the bid/ask columns for the latest-price and change columns.
 */
package app.trade.simplelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alpha.exmt.R;
import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.activity.kline.KLineActivity;
import com.alpha.exmt.activity.market.MarketSelectionHomeActivity;
import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.alpha.exmt.dao.trade.TradeSelectionListDao;
import com.alpha.exmt.proto.ProtoBase;
import com.alpha.exmt.widget.pullrecycler.PullToRefreshRecycler;
import com.alpha.exmt.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.github.fujianlian.klinechart.KLineEntity;

import app.constants.Extras;
import app.ui.base.BaseListFragment;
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
import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自选币种列表中页
 */
public class MarketSelectionListFragment extends BaseListFragment<ProductDetailEntity> {
    /**
     * Tag passed to every log call in this class.
     */
    public static final String TAG = "MarketSelectionListFragment";

    /**
     * View type for a symbol row; getItemViewType uses it for every position except the last.
     */
    public static int VIEW_TYPE_ITEM = 1000;
    /**
     * View type for the placeholder footer, which is always kept as the last entry of dataList.
     */
    public static int VIEW_TYPE_FOOTER = 1001;
    /**
     * 是否处于编辑状态
     */
    public boolean editMode = false;


    /**
     * Turns off the swipe-to-refresh gesture, so the list is reloaded when the page becomes
     * visible rather than by pulling down; both null checks cover a recycler or refresh layout
     * that was not created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != pullRefreshRecycler
                && pullRefreshRecycler.getmSwipeRefreshLayout() != null) {
            pullRefreshRecycler.getmSwipeRefreshLayout().setEnabled(false);
        }
    }

    /**
     * Sets flags inherited from BaseListFragment; onCreate runs before the list view is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus = true;
        itemAnimatorDisabled = true;
    }

    /**
     * 更新k线行情
     *
     * @param kLineEntity k线对象
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void refreshKLineData(final KLineEntity kLineEntity) {
        // Quotes that arrive while the page is hidden are dropped, since the whole list is
        // requested again when the page becomes visible.
        if (!isPageVisible()) {
            LogUtil.e(TAG, "");
            return;
        }

        try {
            LogUtil.e(TAG, "refreshKLineData->" + new com.google.gson.Gson().toJson(kLineEntity));
            // A quote is used only if it names a symbol and carries a last price; "-" in LASTPRICE
            // means there is no price.
            if (StringUtils.isNotEmpty(kLineEntity.SYMBOL)
                    && StringUtils.isNotEmpty(kLineEntity.LASTPRICE)
                    && !"-".equals(kLineEntity.LASTPRICE)) {

                // Linear scan over all rows, so if a symbol appears more than once, each matching
                // row is updated and redrawn.
                for (int position = 0; position < dataList.size(); position++) {
                    if (null != dataList.get(position)
                            && kLineEntity.SYMBOL.equals(dataList.get(position).symbol)) {
                        //更新报价字段
                        dataList.get(position).LASTPRICE = kLineEntity.LASTPRICE;
                        dataList.get(position).BID = kLineEntity.BID;
                        dataList.get(position).ASK = kLineEntity.ASK;
                        //计算涨跌幅
                        if (null != dataList.get(position).close_price) {
                            try {
                                // Change ratio in percent against the stored close price, e.g.
                                // close "100" and last "102" give (102 - 100) / 100 * 100 = "2.0";
                                // a value that cannot be parsed throws and is caught below,
                                // leaving the old ratio.
                                double price_pre = Double.parseDouble(dataList.get(position).close_price);
                                double price_new = Double.parseDouble(kLineEntity.LASTPRICE);

                                dataList.get(position).priceChangeRatio = "" + ((price_new - price_pre) / price_pre) * 100;
                                // The spread is recomputed from the quote's ASK and BID only on
                                // this path, so a row with no close_price gets new prices but
                                // keeps its old spread.
                                PriceUtils.updateSpread(dataList.get(position), kLineEntity.ASK, kLineEntity.BID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // This handler runs on an EventBus background thread, so the redraw is
                        // posted to the UI thread; finalPosition holds the loop index because the
                        // anonymous Runnable can only capture an effectively final value.
                        if (null != adapter && getActivity() != null) {
                            //执行UI绘制
                            final int finalPosition = position;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemChanged(finalPosition);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread; the event is sticky, so the last add/remove event is also delivered
     * when this fragment registers. Events whose symbol_added is null are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshSelectionOp(ProductDetailEntity entity) {
        LogUtil.debug(TAG, "refreshSelectionOp");
        if (null == entity || null == dataList || null == entity.symbol_added) {
            return;
        }
        LogUtil.debug(TAG, "refreshSelectionOp->" + entity.symbol);

        // A result of -1 means the entity is not in the list; this decides between the removal
        // branch and the add branch below.
        int position = ExposureTracker.indexOf(dataList, entity);

        if (position > -1) {
            // The entity is present and flagged as not added, so its row is removed; an entity
            // that is present and flagged as added is left as it is.
            if (ProductDetailEntity.TYPE_OF_NOT_ADD.equals(entity.symbol_added)) {
                //执行移除
                dataList.remove(position);
                if (null != adapter && getActivity() != null) {
                    //执行UI绘制
                    final int finalPosition = position;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemRemoved(finalPosition);
                        }
                    });
                    LogUtil.debug(TAG, "删除了自选列表position->" + position);
                }
            }
        } else {
            // The entity is absent and flagged as added, so it is appended before the footer. The
            // footer is removed first and then added again, e.g. [A, B, footer] becomes [A, B],
            // then [A, B, C, footer].
            if (ProductDetailEntity.TYPE_OF_ADDED.equals(entity.symbol_added)) {
                //要移除列表的最后一个
                dataList.remove(dataList.size() - 1);

                //执行增加一条，注意计算市场中的报价信息
                String strAsk = entity.ASK;
                // The entity's own ask and bid are used unless the app-wide quote cache in
                // BaseApplication.kLineEntityMap holds both a non-empty ask and bid for the
                // symbol.
                String strBid = entity.BID;

                if (StringUtils.isNotEmpty(entity.symbol)) {
                    KLineEntity kLineEntity = BaseApplication.kLineEntityMap.get(entity.symbol);

                    if (null != kLineEntity
                            && StringUtils.isNotEmpty(kLineEntity.ASK)
                            && StringUtils.isNotEmpty(kLineEntity.BID)) {
                        strAsk = kLineEntity.ASK;
                        strBid = kLineEntity.BID;
                    }
                }

                PriceUtils.updateSpread(entity, strAsk, strBid);

                dataList.add(entity);
                //最后一条是占位item
                dataList.add(new ProductDetailEntity());
                // Subscribes the new symbol so later quotes reach refreshKLineData for this row.
                subscribeSymbols(entity);

                if (null != adapter && getActivity() != null) {
                    //执行UI绘制
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The redraw starts at size - 2, the position of the entity just
                            // appended.
                            adapter.notifyItemRangeChanged(dataList.size() - 2, dataList.size() - 1);
                            LogUtil.debug(TAG, "");
                        }
                    });
                }
            }
        }
    }

    /**
     * Requests the whole watchlist in one call. On success with a non-null list it replaces the
     * rows and subscribes every symbol; the refresh indicator is stopped and load-more is
     * disabled, because nothing is paged.
     */
    private void loadSelectionData() {
        LogUtil.debug(TAG, "fetchSelectionData");
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.execute(new HttpRequest.SelectionListRequest(), new ProtoBase.ResponseCallback<TradeSelectionListDao>() {
            @Override
            public void onSuccess(TradeSelectionListDao response) {
                if (null != response && null != response.result && null != response.result.list) {
                    setProducts(response.result.list);
                    subscribeSymbols(response.result.list.toArray(new ProductDetailEntity[0]));
                }
                pullRefreshRecycler.finishRefresh();
                pullRefreshRecycler.finishLoadMore();
                pullRefreshRecycler.setLoadMoreEnabled(false);
            }

            @Override
            public void onFailure(String msg, TradeSelectionListDao response) {
                pullRefreshRecycler.finishRefresh();
                // Shows the server message, or the generic try-later string when the message is
                // empty.
                ToastUtils.show(getHostContext(), !StringUtils.isNotEmpty(msg) ? getString(R.string.try_later) : msg);
            }
        });
    }

    /**
     * Subscribes the symbols on the main screen's quotes socket, on the UI thread. A symbol removed
     * from the list stays subscribed: the socket keeps one set for every list (the trade tab too).
     */
    private void subscribeSymbols(ProductDetailEntity... products) {
        // Entries without a symbol, such as a null entry, are skipped, and the list is built
        // before posting, so the Runnable sends exactly these symbols. Nothing is sent when the
        // host is not a TabMainActivity.
        final List<String> symbols = new ArrayList<>();
        for (ProductDetailEntity product : products) {
            if (null != product && StringUtils.isNotEmpty(product.symbol)) {
                symbols.add(product.symbol);
            }
        }
        final Activity activity = getActivity();
        if (activity instanceof TabMainActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TabMainActivity) activity).subscribeTradeExchange(symbols, true);
                }
            });
        }
    }

    /**
     * Replaces all rows with products and appends a fresh footer entity. A null list leaves the
     * current rows untouched. The list is created as a CopyOnWriteArrayList because
     * refreshKLineData reads and writes it on a background thread while the main thread changes
     * it.
     */
    public void setProducts(List<ProductDetailEntity> products) {
        if (null != products) {
            if (null == dataList) {
                dataList = new CopyOnWriteArrayList<>();
            }
            dataList.clear();
            dataList.addAll(products);
            //最后一条是占位item
            dataList.add(new ProductDetailEntity());

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** Compares two prices as numbers (10.1 is above 9.9, 1.0852 equals 1.08520); 0 when either is no number. */
    static int comparePrices(String price, String previous) {
        try {
            // BigDecimal.compareTo ignores scale, so "1.0852" and "1.08520" compare equal. A null
            // argument or text such as "-" or "" throws and yields 0, which the binding treats as
            // "no change".
            return new BigDecimal(price.trim()).compareTo(new BigDecimal(previous.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Does nothing when the mode is unchanged; otherwise it rebinds every row, because bindData
     * reads editMode to switch the visible columns.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode == editMode) {
            return;
        }

        this.editMode = editMode;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The last position is the footer. This relies on setProducts and refreshSelectionOp always
     * keeping the placeholder entity at the end.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == dataList.size() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public BaseLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getActivity());
    }

    /**
     * Any view type other than VIEW_TYPE_ITEM gets the footer layout.
     */
    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_selection_trade_exchange, parent, false);
            return new ProductViewHolder(contentView);
        } else {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footer_selection, parent, false);
            return new FooterViewHolder(contentView);
        }
    }

    /**
     * On becoming visible it resets ExposureTracker and reloads the list; becoming hidden only
     * updates the base class.
     */
    @Override
    public void onPageVisibleChanged(boolean pageVisible) {
        super.onPageVisibleChanged(pageVisible);
        LogUtil.e(TAG, "onPageVisibleChanged->" + pageVisible);
        if (pageVisible) {
            ExposureTracker.reset();
            loadSelectionData();
        }
    }

    @Override
    public void onRefresh() { loadSelectionData(); }

    /**
     * Left empty because loadSelectionData disables load-more after each successful load.
     */
    @Override
    public void onLoadMore() {}

    /**
     * Binds one watchlist row. Because price views are recycled, each bind compares the new value
     * with the text the view currently shows to choose colors and arrows.
     */
    public class ProductViewHolder extends BaseViewHolder {
        /**
         * 币种名称
         */
        public TextView coinNameText;
        /**
         * 币种名称
         */
        public TextView coinNameShowText;
        /**
         * 最新价Text
         */
        public TextView latestPriceText;
        /**
         * 涨跌幅
         */
        public TextView upDownScopeText;
        /**
         * Shows the product's ASK, formatted to product.digits decimals.
         */
        public TextView buyPriceText;
        /**
         * Shows the product's BID, formatted to product.digits decimals.
         */
        public TextView sellPriceText;
        /**
         * Up or down arrow for the latest-price move; hidden when the price did not change or
         * could not be compared.
         */
        public ImageView arrowImage;

        /**
         * Shows product.spread, or "-" when it is empty.
         */
        public TextView spreadText;

        /**
         * 显示涨跌幅layout
         */
        public FrameLayout upDownLayout;
        /**
         * 买入价layout
         */
        public FrameLayout buyPriceLayout;
        /**
         * 卖出价layout
         */
        public FrameLayout sellPriceLayout;
        /**
         * 显示最新价layout
         */
        public LinearLayout latestPriceLayout;
        /**
         * 币种logo
         */
        public ImageView logoImage;

        public ProductViewHolder(View contentView) {
            super(contentView);
            coinNameText = contentView.findViewById(R.id.coinNameTv);
            coinNameShowText = contentView.findViewById(R.id.coinNameShowTv);
            latestPriceText = contentView.findViewById(R.id.latestPriceTv);
            upDownScopeText = contentView.findViewById(R.id.upDownScopeTv);

            arrowImage = contentView.findViewById(R.id.arrowIv);

            latestPriceLayout = contentView.findViewById(R.id.latestPriceLl);
            upDownLayout = contentView.findViewById(R.id.upDownFl);

            sellPriceLayout = contentView.findViewById(R.id.sellPriceFl);
            buyPriceLayout = contentView.findViewById(R.id.buyPriceFl);
            sellPriceText = contentView.findViewById(R.id.sellPriceTv);
            buyPriceText = contentView.findViewById(R.id.buyPriceTv);

            logoImage = contentView.findViewById(R.id.logoIv);

            spreadText = contentView.findViewById(R.id.spreadTv);
        }

        /**
         * Opens the K-line screen for the tapped symbol. Positions past the end of the list, null
         * entries and a detached fragment are ignored.
         */
        @Override
        public void onItemClick(View view, int position) {
            if (null != dataList && position < dataList.size()) {
                ProductDetailEntity product = dataList.get(position);
                if (null == product || getActivity() == null) {
                    return;
                }
                startActivity(new Intent(getActivity(), KLineActivity.class).putExtra(Extras.TRADE_EXCHANGE, product.symbol));
            }
        }

        @Override
        public void bindData(int position) {
            if (null != dataList && position < dataList.size() && getActivity() != null) {
                final ProductDetailEntity product = dataList.get(position);
                if (null == product) {
                    return;
                }

                try {
                    // A logo is loaded only when logoUrl starts with "http"; otherwise the image
                    // is made INVISIBLE, which keeps its space so the row layout does not shift.
                    if (StringUtils.isNotEmpty(product.logoUrl) && product.logoUrl.startsWith("http")) {
                        logoImage.setVisibility(View.VISIBLE);
                        Glide.with(getContext())
                                .load(product.logoUrl)
                                .centerCrop()
                                .into(logoImage);
                    } else {
                        logoImage.setVisibility(View.INVISIBLE);
                    }

                    coinNameShowText.setText("" + product.symbol_name);
                    String priceChangeRatioStr = "";

                    // The live ratio from quotes, already in percent, takes priority. Otherwise
                    // price_rate is read as a fraction and multiplied by 100, e.g. "0.0123"
                    // becomes "1.23%". "-%" is shown when neither is set.
                    if (StringUtils.isNotEmpty(product.priceChangeRatio)) {
                        priceChangeRatioStr = StringUtils.formatScale(product.priceChangeRatio, 2) + "%";
                        upDownScopeText.setText(priceChangeRatioStr);
                    } else if (StringUtils.isNotEmpty(product.price_rate)) {
                        priceChangeRatioStr = StringUtils.formatScale(
                                String.valueOf((Double.parseDouble(StringUtils.formatScale(product.price_rate, 4)) * 100)),
                                2)
                                + "%";

                        upDownScopeText.setText(priceChangeRatioStr);
                    } else {
                        upDownScopeText.setText("-%");
                    }

                    // The name line repeats the change text in parentheses; it shows "()" when
                    // neither ratio is set, because priceChangeRatioStr stays empty.
                    coinNameText.setText(product.symbol_show + "(" + priceChangeRatioStr + ")");

                    //涨跌幅
                    if (StringUtils.isNotEmpty(product.priceChangeRatio)) {
                        upDownScopeText.setText(StringUtils.formatScale(product.priceChangeRatio, 2) + "%");
                    } else if (StringUtils.isNotEmpty(product.price_rate)) {
                        upDownScopeText.setText(StringUtils.formatScale(
                                String.valueOf((Double.parseDouble(StringUtils.formatScale(product.price_rate, 4)) * 100)),
                                2)
                                + "%");
                    } else {
                        upDownScopeText.setText("-%");
                    }

                    // Falls back to the close price and writes it into the entity, so later binds
                    // and the price comparison below also use it.
                    if (StringUtils.isEmpty(product.LASTPRICE)
                            && StringUtils.isNotEmpty(product.close_price)) {
                        //没有最新价时用收盘价
                        product.LASTPRICE = product.close_price;
                    }

                    // Colors and arrows are applied only once a live ratio exists;
                    // refreshKLineData is the only method here that sets priceChangeRatio.
                    if (null != product.LASTPRICE
                            && null != product.priceChangeRatio
                            && product.priceChangeRatio.length() > 0) {
                        // Compared before the text is replaced, so the old value on screen serves
                        // as the previous price, e.g. shown "1.0850" and new "1.0852" give > 0, a
                        // green color and an up arrow.
                        int lastPriceCompare = comparePrices(product.LASTPRICE, "" + latestPriceText.getText());
                        latestPriceText.setText("" + product.LASTPRICE);
                        upDownScopeText.setText(StringUtils.formatScale(product.priceChangeRatio, 2) + "%");

                        // The sign is taken from the first character of the ratio string: "-"
                        // gives a red background; anything else, zero included, gives green.
                        if (product.priceChangeRatio.charAt(0) == '-') {
                            upDownScopeText.setBackgroundResource(R.drawable.shape_btn_checked_red_least_round);
                        } else {
                            upDownScopeText.setBackgroundResource(R.drawable.shape_btn_checked_green_least_round);
                        }

                        if (lastPriceCompare == 0) {
                            arrowImage.setVisibility(View.INVISIBLE);
                        } else {
                            if (lastPriceCompare > 0) {
                                latestPriceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.mt_green));
                                arrowImage.setVisibility(View.VISIBLE);
                                arrowImage.setImageResource(R.mipmap.arrow_up_green);
                            } else {
                                latestPriceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.mt_red));
                                arrowImage.setVisibility(View.VISIBLE);
                                arrowImage.setImageResource(R.mipmap.arrow_down_red);
                            }
                        }
                    }

                    // Sets the final price text through formatPrice in every case, replacing the
                    // raw value written above.
                    latestPriceText.setText("" + StringUtils.formatPrice(product.LASTPRICE));

                    if (null != spreadText) {
                        spreadText.setText(StringUtils.isNotEmpty(product.spread) ? product.spread : "-");
                    }

                    // An empty ASK shows "-". Otherwise the background turns green or red only
                    // when the view already holds a number that differs from the newly formatted
                    // price; an equal price keeps the previous background.
                    if (StringUtils.isEmpty(product.ASK)) {
                        buyPriceText.setText("-");
                    } else {
                        if (StringUtils.isNotEmpty(buyPriceText.getText().toString())
                                && !buyPriceText.getText().toString().equals("-")) {
                            int chengeCompare = comparePrices(NumberFormatter.format(product.ASK, product.digits), buyPriceText.getText().toString());

                            if (chengeCompare > 0) {
                                buyPriceText.setBackgroundResource(R.drawable.shape_btn_checked_green_least_round);
                            } else if (chengeCompare < 0) {
                                buyPriceText.setBackgroundResource(R.drawable.shape_btn_checked_red_least_round);
                            }
                        }
                        buyPriceText.setText(NumberFormatter.format(product.ASK,
                                product.digits));
                    }

                    // Same rule as the ask column: an empty BID shows "-", and a higher or lower
                    // formatted bid than the one shown turns the background green or red.
                    if (StringUtils.isEmpty(product.BID)) {
                        sellPriceText.setText("-");
                    } else {
                        if (StringUtils.isNotEmpty(sellPriceText.getText().toString())
                                && !sellPriceText.getText().toString().equals("-")) {
                            int chengeCompare = comparePrices(NumberFormatter.format(product.BID, product.digits), sellPriceText.getText().toString());

                            if (chengeCompare > 0) {
                                sellPriceText.setBackgroundResource(R.drawable.shape_btn_checked_green_least_round);
                            } else if (chengeCompare < 0) {
                                sellPriceText.setBackgroundResource(R.drawable.shape_btn_checked_red_least_round);
                            }
                        }
                        sellPriceText.setText(NumberFormatter.format(product.BID,
                                product.digits));
                    }

                    // Edit mode hides the bid and ask columns and shows the latest price and
                    // change instead; normal mode does the reverse.
                    sellPriceLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);

                    buyPriceLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);

                    latestPriceLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);

                    upDownLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the placeholder last row. Its tap target opens the watchlist editor for a logged-in
     * user and a login page in BrowserActivity otherwise, and it does nothing when the host is not
     * a TabMainActivity.
     */
    public class FooterViewHolder extends BaseViewHolder {
        public LinearLayout selectionLayout;

        public FooterViewHolder(View contentView) {
            super(contentView);
            selectionLayout = contentView.findViewById(R.id.selectionLl);
        }

        /**
         * Row clicks are ignored here because the footer's action is handled by the listener on
         * selectionLayout.
         */
        @Override
        public void onItemClick(View view, int position) {
            //NOOP
        }

        @Override
        public void bindData(int position) {
            // The listener is set again on each bind. The login state is read at tap time, not at
            // bind time.
            selectionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TabMainActivity) {
                        if (((TabMainActivity) getActivity()).isLoggedIn()) {
                            PageTracker.track(TrackEvent.EventType.SELECTION_ENTRY);
                            startActivity(new Intent(getActivity(), MarketSelectionHomeActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra(Extras.URL, "https://m.trading.example/#/login?jL=1&hideTitleBar=1"));
                        }
                    }
                }
            });
        }
    }
}
