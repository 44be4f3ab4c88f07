/*
 * Supplies two pages to a view pager. ProductsFragment lists the symbols fetched through
 * MarketSelectionHomeActivity.fetchSymbolGroups with their live prices, and keeps the tapped one
 * as the selection in ExposureTracker. OrdersFragment shows positionList, which it reaches through
 * its parent TradeMarketPriceFragment's adapter. setPositionList replaces that list and refreshes
 * any existing orders page. reset clears the data and the selection, removes the pages and raises
 * generation so the pager builds fresh ones. Quote ticks arrive over EventBus and only trigger
 * redraws; the prices themselves are read from BaseApplication.kLineEntityMap.
 */
package app.core.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.market.MarketSelectionHomeActivity;
import com.alpha.exmt.activity.trade.TradeMarketEntryOrderHomeActivity;
import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.alpha.exmt.dao.trade.TradeOrderEntity;
import com.alpha.exmt.proto.ProtoBase;
import com.github.fujianlian.klinechart.KLineEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.core.util.StringUtils;
import app.config.net.ws.ExposureTracker;
import app.main.core.util.NumberFormatter;
import app.trade.marketprice.TradeMarketPriceFragment;

/**
 * The trade tab's pages: products (a tap selects the product the entry button opens) and orders
 * (the positions and pending orders handed by setPositionList; a tap on a pending order opens its
 * edit).
 */
public class TradeHomeTabAdapter extends FragmentPagerAdapter {

    /**
     * Page indexes. getItem and getPageTitle treat any index other than PAGE_PRODUCTS as the
     * orders page.
     */
    public static final int PAGE_PRODUCTS = 0;
    public static final int PAGE_ORDERS = 1;

    /** The account's positions and pending orders, shown by the orders page. */
    public final List<TradeOrderEntity> positionList = new ArrayList<>();
    /**
     * setPositionList and reset look for the pages among this manager's fragments, so it has to be
     * the manager hosting them.
     */
    private final Context context;
    private final FragmentManager fragmentManager;
    /** Raised by reset, so the pager makes new pages instead of finding the old ones. */
    private long generation = 0;

    public TradeHomeTabAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment on each call. The pager calls this only when it finds no fragment
        // under the item id, so the new ids after a reset force new pages.
        return position == PAGE_PRODUCTS ? new ProductsFragment() : new OrdersFragment();
    }

    @Override
    public long getItemId(int position) {
        // With two pages, generation 0 gives ids 0 and 1, and after one reset 2 and 3, so no id of
        // an old page is ever reused.
        return generation * getCount() + position;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and re-create every page instead of
        // keeping the existing ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == PAGE_PRODUCTS ? R.string.trade_page_products : R.string.trade_page_orders);
    }

    public void setPositionList(List<TradeOrderEntity> list) {
        // The entries are copied, so later changes to the caller's list do not show. A null list
        // leaves positionList empty.
        positionList.clear();
        if (list != null) positionList.addAll(list);
        // Only orders pages that already exist are refreshed; one created later reads the list
        // when it builds its rows.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof OrdersFragment) ((OrdersFragment) fragment).refresh();
        }
    }

    /** Drops the pages and their data (the user changed): new pages are made for the new account. */
    public void reset() {
        positionList.clear();
        // Clearing the selection makes the next products load select the first product of the new
        // list.
        ExposureTracker.setSelectedProduct(null);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof ProductsFragment || fragment instanceof OrdersFragment) transaction.remove(fragment);
        }
        // Committed immediately so the old pages are gone before notifyDataSetChanged asks the
        // pager for pages. AllowingStateLoss lets this run even after the state has been saved.
        transaction.commitNowAllowingStateLoss();
        generation++;
        notifyDataSetChanged();
    }

    /** The label of an order's cmd: buy, sell, or limit/stop buy and sell. */
    static String orderLabel(Context context, String cmd) {
        String buy = context.getString(R.string.buy_in);
        String sell = context.getString(R.string.sell_out);
        String limit = context.getString(R.string.limit_price);
        String stop = context.getString(R.string.stop_damage);
        // Prefixing "" turns a null cmd into "null", which falls to the default instead of making
        // the switch throw. For example, cmd "3" gives the limit text followed by the sell text.
        switch ("" + cmd) {
            case "0": return buy;
            case "1": return sell;
            case "2": return limit + buy;
            case "3": return limit + sell;
            case "4": return stop + buy;
            case "5": return stop + sell;
            default: return "";
        }
    }

    static boolean isPendingOrder(TradeOrderEntity order) {
        // Commands 2 to 5 count as pending. 0, 1 and any other value do not, so those rows do
        // nothing when tapped.
        return "2".equals(order.cmd) || "3".equals(order.cmd) || "4".equals(order.cmd) || "5".equals(order.cmd);
    }

    /** The products page: every symbol with its live bid and ask; the tapped one is selected. */
    public static class ProductsFragment extends Fragment {
        /**
         * Rebuilt on every successful load; list row positions index into this list.
         */
        private final List<ProductDetailEntity> products = new ArrayList<>();
        private ProductListAdapter listAdapter;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_trade_home_list, container, false);
            ListView listView = view.findViewById(R.id.tradeHomeLv);
            TextView emptyView = view.findViewById(R.id.tradeHomeEmptyTv);
            emptyView.setText(R.string.trade_no_products);
            listView.setEmptyView(emptyView);
            listAdapter = new ProductListAdapter();
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Stores the tapped product as the shared selection, then redraws so the
                    // highlight moves to it.
                    ExposureTracker.setSelectedProduct(products.get(position));
                    listAdapter.notifyDataSetChanged();
                }
            });
            loadProducts();
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Registered only while started, so ticks do not redraw a stopped page. The redraw on
            // start picks up prices that changed while the page was stopped.
            EventBus.getDefault().register(this);
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStop() {
            EventBus.getDefault().unregister(this);
            super.onStop();
        }

        /** A quote tick of a listed symbol redraws the rows (they read the latest ticks). */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onQuote(KLineEntity entity) {
            // Ticks without a symbol, or for a symbol not in the list, cause no redraw. One match
            // redraws all rows.
            if (entity == null || entity.SYMBOL == null) return;
            for (ProductDetailEntity product : products) {
                if (entity.SYMBOL.equals(product.symbol)) {
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }

        private void loadProducts() {
            MarketSelectionHomeActivity.fetchSymbolGroups(new ProtoBase.ResponseCallback<MarketSelectionHomeActivity.SymbolGroupsDao>() {
                @Override
                public void onSuccess(MarketSelectionHomeActivity.SymbolGroupsDao response) {
                    // The reply can arrive after the page is detached, and it is then ignored. A
                    // reply without a group list is ignored as well.
                    if (!isAdded() || response == null || response.result == null || response.result.list == null) return;
                    products.clear();
                    List<String> symbols = new ArrayList<>();
                    for (MarketSelectionHomeActivity.SymbolGroupsDao.Group group : response.result.list) {
                        if (group.list == null) continue;
                        for (ProductDetailEntity product : group.list) {
                            // Null products and empty symbols are skipped. A symbol listed in two
                            // groups gives two rows, while productDetailMap keeps the later entry.
                            if (product == null || StringUtils.isEmpty(product.symbol)) continue;
                            products.add(product);
                            symbols.add(product.symbol);
                            BaseApplication.productDetailMap.put(product.symbol, product);
                        }
                    }
                    // the quotes socket sends ticks only for subscribed symbols
                    if (getActivity() instanceof TabMainActivity) {
                        ((TabMainActivity) getActivity()).subscribeTradeExchange(symbols, true);
                    }
                    // If the current selection is not in the new list, the first product is
                    // selected instead. An empty list leaves the selection unchanged.
                    if (!products.isEmpty() && ExposureTracker.indexOf(products, ExposureTracker.getSelectedProduct()) < 0) {
                        ExposureTracker.setSelectedProduct(products.get(0));
                    }
                    listAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg, MarketSelectionHomeActivity.SymbolGroupsDao response) {
                    // the page is built at start, behind the other tabs: it stays empty rather than toasting
                }
            });
        }

        private class ProductListAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return products.size();
            }

            @Override
            public Object getItem(int position) {
                return products.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Views are recycled, so every text and the background are set on each call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_product, parent, false);
                }
                // Name example: symbol_show "ABC" with symbol_name "Name" gives "ABC  Name". An
                // empty symbol_show falls back to symbol, and an empty name adds nothing.
                ProductDetailEntity product = products.get(position);
                // A tick in kLineEntityMap replaces both of the product's own prices; without a
                // tick, the product's BID and ASK are shown.
                KLineEntity quote = BaseApplication.kLineEntityMap.get(product.symbol);
                String bid = quote != null ? quote.BID : product.BID;
                String ask = quote != null ? quote.ASK : product.ASK;
                ((TextView) convertView.findViewById(R.id.tradeProductNameTv)).setText(
                        (StringUtils.isNotEmpty(product.symbol_show) ? product.symbol_show : product.symbol)
                                + (StringUtils.isNotEmpty(product.symbol_name) ? "  " + product.symbol_name : ""));
                ((TextView) convertView.findViewById(R.id.tradeProductBidTv)).setText(StringUtils.isEmpty(bid) ? "-" : NumberFormatter.format(bid, product.digits));
                ((TextView) convertView.findViewById(R.id.tradeProductAskTv)).setText(StringUtils.isEmpty(ask) ? "-" : NumberFormatter.format(ask, product.digits));
                ProductDetailEntity selected = ExposureTracker.getSelectedProduct();
                // Matched by symbol rather than by object, so a selection kept from an earlier
                // load still highlights its row.
                boolean isSelected = selected != null && product.symbol.equals(selected.symbol);
                // A color of 0 is transparent, which clears a highlight left on a recycled view.
                convertView.setBackgroundColor(isSelected ? ContextCompat.getColor(parent.getContext(), R.color.trade_row_selected) : 0);
                return convertView;
            }
        }
    }

    /** The orders page: the account's positions and pending orders; a pending order opens its edit. */
    public static class OrdersFragment extends Fragment {
        private OrderListAdapter listAdapter;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_trade_home_list, container, false);
            ListView listView = view.findViewById(R.id.tradeHomeLv);
            TextView emptyView = view.findViewById(R.id.tradeHomeEmptyTv);
            emptyView.setText(R.string.trade_no_orders);
            listView.setEmptyView(emptyView);
            listAdapter = new OrderListAdapter();
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The position indexes orders(), the same list the adapter shows.
                    TradeOrderEntity order = orders().get(position);
                    // Only pending orders open the edit screen, with the whole entity passed as
                    // the extra.
                    if (isPendingOrder(order)) {
                        startActivity(new Intent(getActivity(), TradeMarketEntryOrderHomeActivity.class).putExtra("trade_order_entity", order));
                    }
                }
            });
            return view;
        }

        void refresh() {
            // listAdapter is null before the view is built; the page then reads the list when it
            // is created.
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }

        /** The list the trade tab handed to its adapter. */
        private List<TradeOrderEntity> orders() {
            // Outside a TradeMarketPriceFragment, or before its adapter is set, the page shows an
            // empty list.
            Fragment parent = getParentFragment();
            if (parent instanceof TradeMarketPriceFragment && ((TradeMarketPriceFragment) parent).tradeHomeTabAdapter != null) {
                return ((TradeMarketPriceFragment) parent).tradeHomeTabAdapter.positionList;
            }
            return Collections.emptyList();
        }

        private class OrderListAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                // orders() is read on every call, so after a notify the adapter reflects the
                // current positionList.
                return orders().size();
            }

            @Override
            public Object getItem(int position) {
                return orders().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_order, parent, false);
                }
                Context context = parent.getContext();
                // The title falls back to symbol when symbolShow is empty. The detail text
                // receives volume, openPrice, sl, tp and ticket, in that order.
                TradeOrderEntity order = orders().get(position);
                ((TextView) convertView.findViewById(R.id.tradeOrderTitleTv)).setText(
                        (StringUtils.isNotEmpty(order.symbolShow) ? order.symbolShow : "" + order.symbol) + "  " + orderLabel(context, order.cmd));
                ((TextView) convertView.findViewById(R.id.tradeOrderDetailTv)).setText(context.getString(R.string.trade_order_detail,
                        dash(order.volume), dash(order.openPrice), dash(order.sl), dash(order.tp), dash(order.ticket)));
                return convertView;
            }
        }

        private static String dash(String value) {
            // Empty values are shown as "-".
            return StringUtils.isEmpty(value) ? "-" : value;
        }
    }
}
