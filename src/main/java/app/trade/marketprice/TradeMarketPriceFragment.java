/*
 * Runs the trade screen, which holds tabbed trading pages in a ViewPager, a web page shown to
 * logged-out users and a margin summary. onActivityCreated sets pendingStartRefresh, and onStart
 * clears it, attaches the tab adapter and calls fetchData. fetchData requests the position list,
 * passes the list to the adapter, keeps the result in chiCangResult and calls refreshPositionData,
 * which computes net value, available margin and the close line and posts the available amount as
 * a sticky BalanceEvent. EventBus handlers on the main thread fetch again when positions change
 * and rebuild the tabs when the account changes.
 */
package app.trade.marketprice;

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
import androidx.viewpager.widget.ViewPager;

import com.alpha.exmt.R;
import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.activity.trade.TradeMarketEntryOrderHomeActivity;
import com.alpha.exmt.dao.eventbus.AccountChangeEvent;
import com.alpha.exmt.dao.eventbus.BalanceEvent;
import com.alpha.exmt.dao.local.ACCOUNT_MODE;
import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.alpha.exmt.dao.trade.TradeChiCangListDao;
import com.alpha.exmt.fragment.BrowserFragment;
import com.alpha.exmt.proto.ProtoBase;
import com.google.android.material.tabs.TabLayout;

import app.core.main.adapter.TradeHomeTabAdapter;
import app.ui.base.BaseLazyFragment;
import app.main.core.net.HttpRequest;
import app.config.net.ws.ExposureTracker;
import app.core.main.data.market.event.ChiCangChangedEvent;
import app.common.core.util.DialogUtil;
import app.common.core.util.LogUtil;
import app.core.main.util.NumberUtil;
import app.config.util.ScreenUtil;
import app.common.core.util.StringUtils;
import app.callback.ClickCallback;
import app.config.util.track.PageTracker;
import app.config.util.track.TrackEvent;
import app.constants.ApiConstants;
import app.constants.Extras;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TradeMarketPriceFragment extends BaseLazyFragment {
    public static final String TAG = "TradeFragment";

    public ViewPager homeViewPager;

    public TradeHomeTabAdapter tradeHomeTabAdapter;
    public TabLayout tabLayout;
    public ImageView accountStatusIv;
    public TextView accountStatusTv;

    public BrowserFragment browserFragment;
    public FrameLayout defaultFl;
    /**
     * Set in onActivityCreated and cleared in onStart, so the adapter setup and first fetch run
     * once per activity creation, not on every onStart.
     */
    public boolean pendingStartRefresh = false;

    public TextView inOrOutTv, rightTitleTv;
    public FrameLayout virtualFl;

    public TextView totalProfitTv, netValueTv, usedAmountTv, forceCloseAmountTv, availableTv;
    /**
     * Last successful position-list result; it stays null until the first success, and
     * refreshPositionData returns early while it is null.
     */
    public TradeChiCangListDao.TradeChiCangResult chiCangResult;
    /**
     * Static, so one value is shared by every instance; this class only reads it when computing
     * net value and the profit label.
     */
    public static double floatingProfit = 0;
    /**
     * Becomes true once refreshPositionData gets past the available-amount step, even if a later
     * label update throws.
     */
    public boolean dataLoaded = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ChiCangDataChanged(ChiCangChangedEvent event) {
        LogUtil.d(TAG, "f，需要请求接口重新拉取持仓列表信息");
        // A null adapter means onStart has not set up the tabs yet; that first onStart does its
        // own fetch.
        if (tradeHomeTabAdapter == null) return;
        //请求接口，刷新所有的数据
        fetchData();
    }


    //用户改变账户模式（在这里也代表着未登录、切换到实名账户）
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeAccountStatus(AccountChangeEvent event) {
        LogUtil.d(TAG, "changeAccountStatus");
        if (tradeHomeTabAdapter == null) return;

        //需要完全销毁原先的tab页面，因为内部用户已经切换了，需要新建的用户信息
        tradeHomeTabAdapter.reset();

        if (!isLoggedIn()) {
            LogUtil.d(TAG, "未登录不进行个人持仓等数据的请求");
        } else {
            //刷新持仓列表的数据
            fetchData();
        }

        // Runs whether or not the user is logged in, so logging out shows the default web page and
        // logging in hides it.
        if (defaultFl != null)
            defaultFl.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Set before the super call so the flag is already true while super.onActivityCreated
        // runs.
        registerEventBus = true;
        super.onActivityCreated(savedInstanceState);
        // The BrowserFragment comes from this layout's fragment tag and is looked up only while
        // the field is still null.
        if (browserFragment == null && getFragmentManager() != null) {
            browserFragment = (BrowserFragment) getFragmentManager().findFragmentById(R.id.tradeDefaultFragment);
        }
        if (browserFragment != null) {
            // Loads the trading web page with the title bar hidden through the query parameter.
            browserFragment.loadUrls(new String[]{"https://mobile.broker.example/#/trading?hideTitleBar=1"});
        }
        if (defaultFl != null)
            defaultFl.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
        //是为了这个页面才进行的数据请求，而不是fragment的不必要调用
        pendingStartRefresh = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_market_price, null);
        // initViews must come first, because bindClickListeners sets listeners on views it looks
        // up.
        initViews(view);
        bindClickListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart->" + pendingStartRefresh);
        if (pendingStartRefresh) {
            //保证所有刷新实战从这里开始
            pendingStartRefresh = false;
            // The adapter is attached before fetchData so the response has an adapter to take the
            // list.
            setHomeVpAdapter();
            //请求持仓列表，刷新数据
            fetchData();
        }
    }

    private void fetchData() {

        LogUtil.d(TAG, "fetchData tradeHomeTabAdapter的值->" + tradeHomeTabAdapter);
        if (!isLoggedIn()) return;

        // The login check comes first, and this attachment check comes before the adapter recovery
        // below, which needs the child fragment manager of an attached fragment.
        if (!isAdded() || isDetached()) {
            LogUtil.w(TAG, "isAdded isDetached" + isAdded() + " " + isDetached());
            return;
        }

        //当为空的时候，尝试恢复
        if (tradeHomeTabAdapter == null) {
            LogUtil.w(TAG, "tradeHomeTabAdapter不存在了，重新创建");
            setHomeVpAdapter();
        }

        // On success the screen changes only when both result and result.list are non-null; any
        // other response keeps the previous data.
        new HttpRequest().request("pendingOrder", new HttpRequest.RequestParams(), new ProtoBase.ResponseCallback<TradeChiCangListDao>() {
            @Override
            public void onSuccess(TradeChiCangListDao response) {
                if (null != response) {
                    if (null != response.result && null != response.result.list) {

                        tradeHomeTabAdapter.setPositionList(response.result.list);

                        chiCangResult = response.result;
                        if (defaultFl != null)
                            defaultFl.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);

                        // Passing true also posts the available amount as a sticky BalanceEvent.
                        refreshPositionData(true);

                    }
                }
            }

            @Override
            public void onFailure(String msg, TradeChiCangListDao originalResponse) {
                // Only a 402 code shows the default page; any other failure leaves the screen as
                // it was.
                if (originalResponse != null) {

                    long code = originalResponse.code;
                    if (code == ApiConstants.CODE_402) {
                        LogUtil.d(TAG, "返回402，则用户登录状态丢失");

                        if (defaultFl != null)
                            defaultFl.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void bindClickListeners() {
        inOrOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order of checks: with no activity nothing happens; when logged out,
                // checkLoginOrRedirect handles it and returns false; on a virtual account a dialog
                // offers the switch; only a logged-in real account reaches the tracking and the
                // cash page.
                if (getActivity() == null) {
                    return;
                }
                //没有登录就直接进行跳转
                if (!checkLoginOrRedirect()) {
                    return;
                }
                //虚拟账户进行提示
                if (!isRealAccountMode()) {
                    DialogUtil.showConfirmDialog(getActivity(), getString(R.string.gentle_hint), getString(R.string.change_to_real_account_hint), getString(R.string.change_real_account), getString(R.string.cancel), new ClickCallback() {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            //改为实盘账户
                            setAccountMode("" + ACCOUNT_MODE.REAL.ordinal());
                            //直接改变tab显示的值
                            accountStatusTv.setText(getString(R.string.reality));
                            accountStatusIv.setImageResource(R.mipmap.icon_reality);
                        }
                    });
                    return;
                }
                //统计点击入金埋点
                PageTracker.track(TrackEvent.Event.MARKET_CASH_CLICK);
                startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra(Extras.URL, "https://mobile.broker.example/#/cash?type=golden&hideTitleBar=1"));
            }
        });

        rightTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEntryOrder();
            }
        });
    }

    /**
     * Requires login and records the click before checking the product, so a click with no
     * selected product, or one with an empty symbol or symbol_show, is still tracked but opens
     * nothing.
     */
    public void openEntryOrder() {
        if (!checkLoginOrRedirect()) {
            return;
        }

        PageTracker.track(TrackEvent.Event.ENTRY_ORDER_CLICK);

        ProductDetailEntity productDetailEntity = ExposureTracker.getSelectedProduct();
        if (productDetailEntity == null || !StringUtils.isNotEmpty(productDetailEntity.symbol) || !StringUtils.isNotEmpty(productDetailEntity.symbol_show)) {
            return;
        }

        LogUtil.d(TAG, "传递的品种是->" + productDetailEntity.symbol + " " + productDetailEntity.symbol_show);
        //跳投委托
        startActivity(new Intent(getActivity(), TradeMarketEntryOrderHomeActivity.class).putExtra(Extras.TRADE_EXCHANGE, productDetailEntity.symbol).putExtra(Extras.SYMBOL_SHOW, productDetailEntity.symbol_show));

    }

    /**
     * Reuses an existing adapter, so calls from onStart and from the recovery in fetchData do not
     * replace the tab pages.
     */
    private void setHomeVpAdapter() {
        if (getActivity() == null) {
            return;
        }
        LogUtil.d(TAG, "setHomeVpAdapter");

        // Keeps up to four pages on each side of the current one alive.
        homeViewPager.setOffscreenPageLimit(4);
        if (tradeHomeTabAdapter == null) {
            tradeHomeTabAdapter = new TradeHomeTabAdapter(getActivity(), getChildFragmentManager());
        }
        homeViewPager.setAdapter(tradeHomeTabAdapter);
        // Called after setAdapter so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(homeViewPager);
    }

    private void initViews(View view) {
        // Without an activity it returns with every view field left unassigned.
        if (getActivity() == null) {
            return;
        }
        tabLayout = view.findViewById(R.id.tabLayout);
        homeViewPager = view.findViewById(R.id.homeVp);
        defaultFl = view.findViewById(R.id.defaultFl);
        accountStatusIv = view.findViewById(R.id.accountStatusIv);
        accountStatusTv = view.findViewById(R.id.accountStatusTv);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        inOrOutTv = view.findViewById(R.id.inOrOutTv);
        rightTitleTv = view.findViewById(R.id.rightTitleTv);
        virtualFl = view.findViewById(R.id.virtualFl);

        // Icon and label follow the current account mode; onPageVisibleChanged sets them again
        // each time the page becomes visible.
        accountStatusIv.setImageResource(isRealAccountMode() ? R.mipmap.icon_reality : R.mipmap.icon_virtual);
        accountStatusTv.setText(getString(isRealAccountMode() ? R.string.reality : R.string.virtuality));
        totalProfitTv = view.findViewById(R.id.totalProfitTv);
        netValueTv = view.findViewById(R.id.netValueTv);
        usedAmountTv = view.findViewById(R.id.usedAmountTv);
        forceCloseAmountTv = view.findViewById(R.id.forceCloseAmountTv);
        availableTv = view.findViewById(R.id.availableTv);

        initStatusBarSpace(view);
    }

    /**
     * 添加与手机顶部状态栏等高的空白，占位使用
     */
    private void initStatusBarSpace(View view) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the height is then overwritten with the
        // status bar height, so the spacer matches it exactly.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.height = ScreenUtil.getStatusBarHeight(getActivity());
        LinearLayout statusLl = view.findViewById(R.id.statusBarSpaceLl);
        statusLl.setVisibility(View.VISIBLE);
        statusLl.setLayoutParams(layoutParams);
    }


    @Override
    public void onPageVisibleChanged(boolean visible) {
        super.onPageVisibleChanged(visible);

        // A non-null virtualFl shows initViews has already assigned the account status views.
        if (visible && virtualFl != null) {
            accountStatusIv.setImageResource(isRealAccountMode() ? R.mipmap.icon_reality : R.mipmap.icon_virtual);
            accountStatusTv.setText(getString(isRealAccountMode() ? R.string.reality : R.string.virtuality));
        }

        if (rightTitleTv != null) {
            // The entry-order button shows only when logged in, and this runs on both show and
            // hide.
            rightTitleTv.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
        }

        LogUtil.i(TAG, "onPageVisibleChanged->" + visible);
        if (visible) {
            // The tracker is told only when the page becomes visible.
            ExposureTracker.onTradePageVisible();
        }
    }

    /**
     * Worked example: balance "1000", floatingProfit -50, usedAmount "200" gives net value 950,
     * available 750.00 and a close line of 950*100/200 = 475.00%. An empty balance or usedAmount
     * counts as 0.
     */
    public void refreshPositionData(boolean forEvent) {
        // Any exception, such as a non-numeric balance or usedAmount, is caught and printed, and
        // the labels not yet updated keep their old text.
        try {
            if (chiCangResult == null) return;
            //净值 = 余额 + 浮动盈亏
            double netValue = Double.parseDouble(StringUtils.isEmpty(chiCangResult.balance) ? "0" : chiCangResult.balance) + floatingProfit;
            String usedAmount = StringUtils.isEmpty(chiCangResult.usedAmount) ? "0" : chiCangResult.usedAmount;

            //净值-占用保证金=可用保证金
            double availableAmount = NumberUtil.subtract(netValue, Double.parseDouble(usedAmount));
            //保留2位小数
            availableAmount = NumberUtil.round(availableAmount, 2);

            //实时更新可用的金额
            BaseApplication.availableAmount = String.valueOf(availableAmount);
            //发布可用金额
            if (forEvent) {
                // Posted as sticky so subscribers that register later still receive the latest
                // value.
                EventBus.getDefault().postSticky(new BalanceEvent(String.valueOf(availableAmount)));
            }

            dataLoaded = true;

            //浮动盈亏
            if (floatingProfit < 0) {
                totalProfitTv.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_red));
            } else {
                totalProfitTv.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_green));
            }
            totalProfitTv.setText(formatMoney(floatingProfit));
            //净值
            netValueTv.setText(formatMoney(netValue));

            //占用保证金
            usedAmountTv.setText(formatMoney(Double.parseDouble(usedAmount)));
            //平仓线--计算方式（净值/占用保证金*100%）
            if (Double.parseDouble(usedAmount) > 0) {
                double divisor = Double.parseDouble(usedAmount);

                // The divisor is rounded half-up to two places before dividing, so 200.005 becomes
                // 200.01. The quotient is then kept to two places for the percent label.
                double result = NumberUtil.divide(netValue * 100, new BigDecimal(divisor).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), 2);
                BigDecimal percent = NumberUtil.scale(result, 2);

                forceCloseAmountTv.setText(percent + "%");
            } else {
                forceCloseAmountTv.setText("--");
            }
            //可用保证金
            availableTv.setText(formatMoney(availableAmount));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The sign goes before the currency unit: -50 gives a minus sign, then the unit string, then
     * 50 scaled to two places.
     */
    private String formatMoney(double money) {
        if (money < 0) {
            return "-" + getString(R.string.unit_all) + NumberUtil.scale(Math.abs(money), 2);
        }
        return getString(R.string.unit_all) + NumberUtil.scale(money, 2);
    }

    public void selectChildPage(int index) {
        LogUtil.d(TAG, "refreshChildPage->" + index);
        if (homeViewPager != null && homeViewPager.getAdapter() != null) {
            // An out-of-range index is ignored; with four pages, index 4 or -1 leaves the current
            // page unchanged.
            if (index >= 0 && index < homeViewPager.getAdapter().getCount()) {
                homeViewPager.setCurrentItem(index);
            }
        }
    }
}
