/*
 * Shows a candlestick or line chart for one trading pair, with price labels, sell and buy buttons,
 * a favorite toggle and a depth popup. initView binds the views and restores saved chart settings,
 * then initData reads the pair from the intent and runs onTradeExchangeChanged. That method fills
 * the labels from app-wide caches, selects a time tab and loads symbol info. Selecting a tab opens
 * a short-lived history socket, sends one bar request and loads the reply into klineList. It then
 * closes that socket and subscribes a realtime socket whose ticks update or extend the same list.
 * tradeExchange, period, klineList and the realtimeStale flag are shared across these steps, so
 * the period must be sent before the subscription that reuses it.
 */
package com.alpha.exmt.activity.kline;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alpha.exmt.Base.BaseActivity;
import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.R;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.activity.config.ConfigPageActivity;
import com.alpha.exmt.activity.trade.TradeMarketEntryOrderHomeActivity;
import com.alpha.exmt.dao.BaseErr;
import com.alpha.exmt.dao.kline.KLineListDao;
import com.alpha.exmt.dao.kline.KLineTypeEntity;
import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.alpha.exmt.dao.trade.ProductDetailWholeEntity;
import com.alpha.exmt.dao.trade.SymbolInfoDao;
import com.alpha.exmt.dao.user.UserSimpleInfoDao;
import com.alpha.exmt.proto.ProtoBase;
import com.alpha.exmt.widget.ladder.LadderTextView;
import com.github.fujianlian.klinechart.BaseKLineChartView;
import com.github.fujianlian.klinechart.DataHelper;
import com.github.fujianlian.klinechart.KLineChartAdapter;
import com.github.fujianlian.klinechart.KLineChartView;
import com.github.fujianlian.klinechart.KLineEntity;
import com.github.fujianlian.klinechart.SettingConfigListener;
import com.github.fujianlian.klinechart.draw.MainMapStatus;
import com.github.fujianlian.klinechart.formatter.DateFormatter;
import com.github.fujianlian.klinechart.formatter.ValueFormatter;
import com.google.gson.Gson;

import app.display.statusbar.StatusBarHelper;
import app.kline.KLineViewHelper;
import app.main.core.net.HttpRequest;
import app.support.core.net.UserInfoRequest;
import app.config.net.ws.LifecycleHelper;
import app.support.core.net.socket.SocketManager;
import app.config.net.ws.listener.WsEventListener;
import app.support.core.ui.dialog.DrawParamsDialog;
import app.support.core.ui.popup.DepthPopup;
import app.support.core.ui.popup.TypePopup;
import app.common.core.util.AppUtils;
import app.support.core.util.EventHelper;
import app.config.util.ListUtil;
import app.common.core.util.LogUtil;
import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.callback.ClickCallback;
import app.constants.Extras;
import app.constants.SocketUrls;
import app.main.core.util.price.PriceUtils;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Shows one pair at a time. Every socket reply, cached quote and sticky event is checked against
 * tradeExchange before it changes the screen.
 */
public class KLineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pair shown on screen. History replies, realtime ticks and cached quotes whose symbol differs
     * from this value are skipped, and a change of this value goes through onTradeExchangeChanged.
     */
    private String tradeExchange = "";
    /**
     * Bars ordered oldest to newest once initHistoryData has reversed the reply, so the last
     * element is the newest bar that realtime ticks update or extend. onDestroy sets it to null,
     * and the realtime handler creates a new list if a tick still arrives.
     */
    private List<KLineEntity> klineList = new ArrayList<>(2000);
    private KLineChartAdapter adapter;
    /**
     * Keeps the chart's start animation to the first history load; later tab or pair changes
     * redraw without it.
     */
    private boolean animationStarted = false;
    /**
     * Sent as END, with START fixed at "1", in every history request, so each request asks for up
     * to 1440 entries.
     */
    public int dataCount = 1440;
    /**
     * Opened for one bar request and closed by the first reply that matches the pair, so each tab
     * switch normally connects again.
     */
    private LifecycleHelper historyWebSocket;
    /**
     * Kept open across tab changes; a new period is sent as a fresh subscription on the same
     * connection when it is still connected.
     */
    private LifecycleHelper realtimeWebSocket;
    /**
     * View id of the selected tab. onClick ignores repeat clicks on it, and onRestart reconnects
     * with it.
     */
    private int selectedTabId = 0;

    private View topGapView;
    /**
     * Symbol info from the last successful fetchSymbolInfo. It supplies price digits, titles,
     * favorite state, the info link and symbolShow, and stays null until that request succeeds.
     */
    private ProductDetailWholeEntity brocastEntity;
    private TextView titleTv, title2Tv, subTitleTv, subTitle2Tv, rangeTv, timeTv, openTv, highTv, closeTv, lowTv, open2Tv, high2Tv, close2Tv, low2Tv, curPriceTv, distanceTv;
    private TextView spreadDepthTv;
    private LinearLayout depthScopeLl, depthTitleLl;
    private DepthPopup depthPopup;
    private View bottomGapView;
    private ImageView rightIv, backIv, collectIv;
    private LinearLayout tabRootLl, underLineLl;
    private TextView fiveMinuteTv, thirtyMinuteTv, oneHourTv, fourHourTv, dayTv;
    private TextView oneMinuteHideTv, fifteenMinuteHideTv, twoHourHideTv, weekHideTv, monthHideTv;
    private TextView fenTextView;
    /**
     * True while the line-chart tab (fenText) is selected. selectTab saves it under
     * IS_TIME_DIVISION and restoreSettings reads it back. Child drawing is hidden while it is
     * true.
     */
    private boolean timeDivision;
    private TextView orientationTv;
    private ImageView orientationIv;
    /**
     * Reference close price for the change text and the highlight labels; the label updates that
     * depend on it are skipped while it is empty.
     */
    private String closePrice;
    private KLineChartView kLineChartView;

    private TypePopup typePopup;
    /**
     * Tracks whether the popup is open, because a dismissal reported through onDismiss must clear
     * it before the next click can reopen the popup.
     */
    private boolean typePopupShowing;

    /**
     * Main chart type, used as an index into MainMapStatus.values(); it defaults to 0 and is
     * persisted under MAIN_DRAW_TYPE.
     */
    private int mainDrawType;
    /**
     * 0 means the sub chart is hidden and any other value means it is shown at childPosition; only
     * the shown or hidden state is persisted.
     */
    private int childDrawType = 1;
    private int childPosition;
    private boolean showChildDraw;
    private LadderTextView sellLadderTv, buyLadderTv;
    /**
     * Request code for the trade screen; onActivityResult reads a possibly changed pair back from
     * it.
     */
    public static final int TRADE_REQUEST_CODE = 1000;
    /**
     * Login state at the last check; onRestart compares it with isLoggedIn() to notice a login
     * made on another screen.
     */
    private boolean loggedIn;
    private TextView selectionTv;
    /**
     * Time scope picked in the "more" popup, or rebuilt from the saved name and scope in
     * onTradeExchangeChanged.
     */
    private KLineTypeEntity currentType;
    private LinearLayout subTitleLayout;
    /**
     * Last period sent in a history request; sendSubscribe reuses it so realtime ticks belong to
     * the same period as the loaded bars.
     */
    private String period = "";
    /**
     * True between a history reply and the next realtime subscription. While set, ticks still
     * arriving for the previous period are dropped instead of being merged into the new bars.
     */
    private boolean realtimeStale = false;
    private boolean tradeAllowed = false;
    private View instantQuotationView;
    /**
     * Time of the last popup dismissal; clicks on selectionTv within 200 ms of it are ignored.
     */
    private long lastClickTime = 0L;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TRADE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String input = data.getStringExtra(Extras.TRADE_EXCHANGE);
                    if (!TextUtils.isEmpty(input) && !input.equals(tradeExchange)) {
                        LogUtil.i(LOG_TAG, "onActivityResult,判定交易对不同，需要重新请求交易对信息——>" + input);
                        tradeExchange = input;
                        onTradeExchangeChanged(input);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        //从横屏界面点返回，回到竖屏
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            switchOrientation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == selectionTv.getId()) {
            LogUtil.i(LOG_TAG, "点击了更多项");
            // The popup is created on the first click and reused afterwards, so its callbacks keep
            // updating the same fields.
            if (typePopup == null) {
                typePopup = new TypePopup(getContext(), selectionTv, new ClickCallback<KLineTypeEntity>() {
                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                        typePopupShowing = false;
                        //判定上一次触发弹窗之后的时间，以防重复触发
                        lastClickTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onSelected(KLineTypeEntity object) {
                        super.onSelected(object);
                        LogUtil.i(LOG_TAG, "选择了" + object.getName() + " " + object.getTimeScope());
                        currentType = object;
                        SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TYPE_NAME, object.getName());
                        SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, object.getTimeScope());
                        if (currentType != null && StringUtils.isNotEmpty(currentType.getName())) {
                            selectionTv.setText(currentType.getName());
                        }
                        selectTab(selectionTv.getId());
                    }
                });
                typePopup.show();
                typePopupShowing = true;
            } else {
                LogUtil.i(LOG_TAG, "当前判定弹窗显示->" + typePopupShowing);
                // Debounce for a tap that both dismisses the popup and lands on selectionTv. With
                // a dismissal at 1000 ms and a click at 1050 ms, the gap is 50 ms, which is not
                // above 200, so the popup stays closed.
                if (System.currentTimeMillis() - lastClickTime > 200) {
                    if (typePopupShowing) {
                        typePopup.dismiss();
                    } else {
                        typePopup.show();
                        typePopupShowing = true;
                    }
                }
            }
            return;
        }

        //过滤掉已经被选中的Tab
        if (selectedTabId == v.getId()) {
            return;
        }
        //记录非分时和更多的区分
        if (v.getId() != fenTextView.getId() && v.getId() != selectionTv.getId() && v instanceof TextView) {
            String name = ((TextView) v).getText().toString();
            SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TYPE_NAME, name);
        }
        selectTab(v.getId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (historyWebSocket != null) {
            historyWebSocket.close();
            historyWebSocket = null;
        }
        if (realtimeWebSocket != null) {
            realtimeWebSocket.close();
            realtimeWebSocket = null;
        }
        if (klineList != null) {
            klineList.clear();
            klineList = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String input = intent.getStringExtra(Extras.TRADE_EXCHANGE);
            if (!TextUtils.isEmpty(input) && !input.equals(tradeExchange)) {
                LogUtil.i(LOG_TAG, "onNewIntent,判定交易对不同，需要重新请求交易对信息——>" + input);
                tradeExchange = input;
                onTradeExchangeChanged(input);
            }
        }
    }

    //从后台恢复回来，重新连接数据连接
    @Override
    public void onRestart() {
        super.onRestart();
        if (this.realtimeWebSocket != null && !this.realtimeWebSocket.isConnected()) {
            LogUtil.i(LOG_TAG, "onRestart,获取即时行情的长连接断开，重新建立历史与即时数据的长连接");
            connectHistoryWs(selectedTabId);
        }
        //登录状态变化后重新获取收藏状态
        if (!loggedIn && isLoggedIn()) {
            loggedIn = true;
            fetchSymbolInfo(true);
            loadTradeAllowance();
        }
    }

    /**
     * Sticky EventBus subscriber on the main thread, so the most recent posted quote is delivered
     * on registration. Updates are skipped while the page is not visible, and refreshDataView
     * drops quotes for other pairs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshKLineData(KLineEntity entity) {
        if (!isPageVisible()) {
            LogUtil.e(LOG_TAG, "页面不可见，不进行ui更新");
            return;
        }
        try {
            refreshDataView(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String LOG_TAG = "KLineActivity";

    // 发送订阅品种的消息
    private void sendSubscribe() {
        if (realtimeWebSocket != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("SYMBOL", "" + tradeExchange);
                object.put("PERIOD", "" + period);
                object.put("SUBSCRIBE", "1");
                if (realtimeWebSocket != null) {
                    LogUtil.i(LOG_TAG, "sendMessage->" + object.toString());
                    realtimeWebSocket.send(object.toString());
                    realtimeStale = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Button color and enabled state both follow tradeAllowed, so a disabled button is also
     * grayed.
     */
    private void refreshTradeViews() {
        if (tradeAllowed) {
            sellLadderTv.setSelectedColor(getResources().getColor(R.color.mt_red));
            buyLadderTv.setSelectedColor(getResources().getColor(R.color.mt_green));
        } else {
            sellLadderTv.setSelectedColor(getResources().getColor(R.color.gray));
            buyLadderTv.setSelectedColor(getResources().getColor(R.color.gray));
        }
        sellLadderTv.setEnabled(tradeAllowed);
        buyLadderTv.setEnabled(tradeAllowed);
    }

    //获取交易权限
    private void loadTradeAllowance() {
        if (!isLoggedIn()) {
            tradeAllowed = true;
            refreshTradeViews();
            return;
        }
        new UserInfoRequest().send(new UserInfoRequest.Params(), new ProtoBase.ResponseCallback<UserSimpleInfoDao>() {
            @Override
            public void onSuccess(UserSimpleInfoDao data) {
                if (data != null) {
                    UserSimpleInfoDao.Result userInfo = data.result;
                    if (userInfo != null)
                        try {
                            // "111" allows trading and "100" forbids it, and any other value keeps
                            // the previous setting. If allowTrade is null the exception path still
                            // refreshes the buttons with the current value.
                            if (userInfo.allowTrade.equals("111")) {
                                tradeAllowed = true;
                            } else if (data.result.allowTrade.equals("100")) {
                                tradeAllowed = false;
                            }
                            refreshTradeViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                            refreshTradeViews();
                        }

                }
            }

            @Override
            public void onFailure(String msg, UserSimpleInfoDao data) {
                // A failed request disables both trade buttons.
                tradeAllowed = false;
                refreshTradeViews();
            }
        });
    }

    private void showDepthPopup() {
        if (depthPopup == null) {
            // The popup is built for the current pair and reused until onTradeExchangeChanged drops
            // it.
            depthPopup = new DepthPopup(this, bottomGapView, tradeExchange, new ClickCallback() {
                @Override
                public void onShow() {
                    super.onShow();
                    depthTitleLl.setVisibility(View.VISIBLE);
                }
            });
        }
        // The title row is hidden while the popup opens and shown again from its onShow callback.
        depthTitleLl.setVisibility(View.INVISIBLE);
        depthPopup.show();
    }

    /**
     * Applies and persists only the values that differ from the current ones, so confirming
     * unchanged settings leaves the chart as it is.
     */
    private void showDrawParamsDialog() {
        new DrawParamsDialog(getContext(), mainDrawType, childDrawType, childPosition, new DrawParamsDialog.OnParamsSelectedListener() {
            @Override
            public void onParamsSelected(int mainDrawType, int childDrawType, int childDrawPosition) {
                LogUtil.i(LOG_TAG, "onDrawParamsSelected->" + mainDrawType + " " + childDrawType + " " + childDrawPosition);
                if (KLineActivity.this.mainDrawType != mainDrawType) {
                    KLineActivity.this.mainDrawType = mainDrawType;
                    kLineChartView.hideSelectData();
                    // The dialog's index selects the enum constant directly, so it must lie within
                    // MainMapStatus.values().
                    kLineChartView.changeMainDrawType(MainMapStatus.values()[mainDrawType]);
                    SpUtil.put(getContext(), Extras.KlineKeys.MAIN_DRAW_TYPE, mainDrawType);
                }
                if (KLineActivity.this.childDrawType != childDrawType) {
                    KLineActivity.this.childDrawType = childDrawType;
                    kLineChartView.hideSelectData();
                    // Type 0 hides the sub chart. Only a boolean is stored, and restoreSettings
                    // maps it back to type 1 or 0.
                    if (childDrawType == 0) {
                        //不显示子区图
                        kLineChartView.hideChildDraw();
                        showChildDraw = false;
                        SpUtil.put(getContext(), Extras.KlineKeys.IS_SHOW_CHILD_DRAW, false);
                    } else {
                        kLineChartView.setChildDraw(childPosition);
                        showChildDraw = true;
                        SpUtil.put(getContext(), Extras.KlineKeys.IS_SHOW_CHILD_DRAW, true);
                    }
                }
                if (KLineActivity.this.childPosition != childDrawPosition) {
                    KLineActivity.this.childPosition = childDrawPosition;
                    SpUtil.put(getContext(), Extras.KlineKeys.CHILD_POSITION, childPosition);
                    // Uses the dialog's childDrawType parameter; a position change redraws the sub
                    // chart only while it is shown.
                    if (childDrawType != 0) {
                        kLineChartView.hideSelectData();
                        kLineChartView.setChildDraw(childDrawPosition);
                    }
                }
            }
        });
    }

    /**
     * Maps a tab view id to a period in minutes, sends the history request and saves the scope.
     * fenText requests "1" in line mode without saving, so the saved candle scope survives a visit
     * to the line chart. An id not listed here sends nothing.
     */
    private void selectTimeScope(int viewId) {
        switch (viewId) {
            case R.id.fenText://分时
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(true);
                sendKLineMessage("1");
                break;
            case R.id.fiveMinuteTv://5分K
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(false);
                sendKLineMessage("5");
                SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "5");
                break;
            case R.id.thirtyMinuteTv://三十分钟
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(false);
                sendKLineMessage("30");
                SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "30");
                break;
            case R.id.oneHourTv://1小时
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(false);
                sendKLineMessage("60");
                SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "60");
                break;
            case R.id.fourHourTv://4小时
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(false);
                sendKLineMessage("240");
                SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "240");
                break;
            case R.id.dayTv://日
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(false);
                sendKLineMessage("1440");
                SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "1440");
                break;
            // Uses the scope chosen in the popup, which onSelected already saved; without a scope
            // nothing is requested.
            case R.id.selectionTv://选定
                if (currentType != null && StringUtils.isNotEmpty(currentType.getTimeScope())) {
                    kLineChartView.hideSelectData();
                    kLineChartView.setMainDrawLine(false);
                    sendKLineMessage(currentType.getTimeScope());
                }
                break;
            case R.id.oneMinuteHideTv://1分钟
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(false);
                sendKLineMessage("1");
                SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "1");
                break;
            case R.id.fifteenMinuteHideTv://15分钟
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(false);
                sendKLineMessage("15");
                SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "15");
                break;
            case R.id.twoHourHideTv://2小时
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(false);
                sendKLineMessage("120");
                SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "120");
                break;
            case R.id.weekHideTv://周
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(false);
                sendKLineMessage("10080");
                SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "10080");
                break;
            case R.id.monthHideTv://月
                kLineChartView.hideSelectData();
                kLineChartView.setMainDrawLine(false);
                sendKLineMessage("43200");
                SpUtil.put(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "43200");
                break;
        }
    }

    /**
     * The loop reaches only TextViews that are direct children of tabRootLl, pairing tab i with
     * underline child i. selectionTv is colored separately and paired with the last underline
     * child.
     */
    private void highlightTab(int viewId) {
        // 更多项对应最后一条下划线
        if (viewId == selectionTv.getId()) {
            selectionTv.setTextColor(ContextCompat.getColor(getContext(), R.color.mt_text_dark_blue));
            underLineLl.getChildAt(underLineLl.getChildCount() - 1).setBackgroundResource(R.color.mt_text_dark_blue);
        } else {
            selectionTv.setTextColor(ContextCompat.getColor(getContext(), R.color.mt_text_gray));
            underLineLl.getChildAt(underLineLl.getChildCount() - 1).setBackgroundResource(R.color.white);
        }
        for (int i = 0; i < tabRootLl.getChildCount(); i++) {
            if (tabRootLl.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) tabRootLl.getChildAt(i);
                if (textView.getId() == viewId) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.mt_text_dark_blue));
                    underLineLl.getChildAt(i).setBackgroundResource(R.color.mt_text_dark_blue);
                } else {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.mt_text_gray));
                    underLineLl.getChildAt(i).setBackgroundResource(R.color.white);
                }
            }
        }
    }

    /**
     * Order matters here. The depth popup is dropped first, the labels are filled from the caches,
     * a tab is selected (which starts the history load), the OHLC labels are reset, and fresh
     * symbol info is requested.
     */
    private void onTradeExchangeChanged(String tradeExchange) {
        KLineEntity klineEntity = null;
        // A depth popup built for the previous pair is dropped, so the next one follows this pair.
        depthPopup = null;
        LogUtil.i(LOG_TAG, "tradeExchange->" + tradeExchange);
        if (StringUtils.isNotEmpty(tradeExchange)) {
            //更新报价与lable文本
            ConcurrentHashMap<String, KLineEntity> klineMap = BaseApplication.kLineEntityMap;
            if (klineMap != null) {
                klineEntity = klineMap.get(tradeExchange);
                refreshDataView(klineEntity);
                ConcurrentHashMap<String, ProductDetailEntity> productEntityMap = BaseApplication.productDetailMap;
                if (productEntityMap != null) {
                    ProductDetailEntity productEntity = productEntityMap.get(tradeExchange);
                    // Decimals are set before setCurPrice so the first price is formatted with
                    // this pair's digits.
                    if (productEntity != null && StringUtils.isNotEmpty(productEntity.close_price)) {
                        closePrice = productEntity.close_price;
                        setPriceDecimals(productEntity.digits);
                        if (klineEntity != null) {
                            setCurPrice(String.valueOf(klineEntity.BID));
                            KLineViewHelper.setChangeText(getContext(), rangeTv, closePrice, klineEntity.BID);
                        }
                    }
                }
            }
        }

        // Restores the previous view mode: line mode selects fenText, otherwise the saved name and
        // scope are resolved to a tab id by KLineViewHelper. A result of 0 or less selects no tab
        // and requests no bars.
        if (timeDivision) {
            LogUtil.i(LOG_TAG, "是分时图");
            selectTab(fenTextView.getId());
        } else {
            LogUtil.i(LOG_TAG, "是K线图");
            String name = SpUtil.get(getContext(), Extras.KlineKeys.KLINE_TYPE_NAME, "");
            String scope = SpUtil.get(getContext(), Extras.KlineKeys.KLINE_TIME_SCOPE, "");
            LogUtil.i(LOG_TAG, "之前保存的config->" + name + " " + scope);
            currentType = new KLineTypeEntity(name, scope);
            int resId = KLineViewHelper.getTimeScopeViewId(this, fiveMinuteTv, thirtyMinuteTv, oneHourTv, fourHourTv, dayTv, selectionTv, currentType);
            if (resId > 0) {
                selectTab(resId);
            }
        }
        // Sets the labels to "-", which updatePriceRange cannot parse, so the next high and low
        // values for this pair are written instead of being compared with the old pair's.
        resetPriceLabels();
        //更新交易对以及报价数据
        fetchSymbolInfo(false);
    }

    /**
     * Reuses a connected realtime socket by subscribing again; otherwise it connects and
     * subscribes in onOpen.
     */
    private void fetchRealtimeData() {
        LogUtil.i(LOG_TAG, "fetchRealTimeSocketData");
        if (realtimeWebSocket != null && realtimeWebSocket.isConnected()) {
            LogUtil.i(LOG_TAG, "连接未断开，基于当前连接进行即时数据重新订阅");
            sendSubscribe();
            return;
        }
        realtimeWebSocket = SocketManager.connect(this, SocketUrls.SUB_KLINE_PRICE_URL, new WsEventListener() {
            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                LogUtil.i(LOG_TAG, "fetchRealTimeSocketData onOpen");
                sendSubscribe();
            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                LogUtil.e(LOG_TAG, "onMessage realtime->" + text);
                // Set by the history handler until the new subscription is sent, so bars of the
                // new period are not mixed with ticks of the old one.
                if (realtimeStale) {
                    LogUtil.w(LOG_TAG, "当前的即时数据为上一个时间域的数据，不进行刷新直接返回");
                    return;
                }
                try {
                    KLineEntity entity = new Gson().fromJson(text, KLineEntity.class);
                    if (klineList == null) {
                        klineList = new ArrayList<>(2000);
                    }
                    if (entity != null && !StringUtils.isEmpty(entity.TIMESTAMP)) {
                        // add last
                        int last = klineList.size() - 1;
                        // A tick whose TIMESTAMP matches the newest bar overwrites that bar's OHLC
                        // in place. A later TIMESTAMP is appended as a new bar. An earlier one is
                        // dropped. Order is decided by case-insensitive string comparison, so it
                        // follows time order only while all timestamps share one fixed-width
                        // format. After an empty history reply the first tick starts the list.
                        if (last >= 0 && entity.TIMESTAMP.equals(klineList.get(last).TIMESTAMP)) {
                            klineList.get(last).HIGH = entity.HIGH;
                            klineList.get(last).OPEN = entity.OPEN;
                            klineList.get(last).LOW = entity.LOW;
                            klineList.get(last).CLOSE = entity.CLOSE;
                        } else {
                            if (last < 0 || entity.TIMESTAMP.compareToIgnoreCase(klineList.get(last).TIMESTAMP) > 0)
                                klineList.add(entity);
                        }

                        // Indicators are recomputed over the whole list on every tick, so the cost
                        // grows with the list size.
                        DataHelper.calculate(klineList);
                        // runOnUiThread runs the adapter and chart updates at once on the main
                        // thread and otherwise posts them there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addFooterData(klineList);
                                adapter.notifyDataSetChanged();
                                kLineChartView.refreshEnd();
                            }
                        });

                        //绑定更新lable并且改变绑定的数据索引
                        if (kLineChartView != null && !kLineChartView.isSelected()) {
                            if (StringUtils.isNotEmpty(closePrice) && ListUtil.isNotEmpty(klineList)) {
                                KLineViewHelper.updateHighlight(getApplicationContext(), klineList, klineList.size() - 1, entity, openTv, highTv, closeTv, lowTv, rangeTv, timeTv, true, closePrice, true);
                            }
                        }
                        // CLOSE is shown as the current price, and the tick's own symbol decides
                        // whether the high and low may only widen.
                        setCurPrice(String.valueOf(entity.CLOSE));
                        updatePriceRange(entity.SYMBOL, null, null, String.valueOf(entity.getLowPrice()), String.valueOf(entity.getHighPrice()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wires the fixed buttons; the tab clicks are wired in initListeners.
     */
    private void setupClickListeners() {
        findViewById(R.id.titleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config page opens only through AppUtils.runAfterCheck.
                AppUtils.runAfterCheck(new AppUtils.Callback() {
                    @Override
                    public void onReady() {
                        startActivity(new Intent(getContext(), ConfigPageActivity.class));
                    }
                });
            }
        });
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info page opens only when the symbol info carries a link.
                if (brocastEntity != null && StringUtils.isNotEmpty(brocastEntity.symbolLink)) {
                    startActivity(new Intent(getContext(), BrowserActivity.class).putExtra(Extras.URL, brocastEntity.symbolLink));
                }
            }
        });
        orientationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(LOG_TAG, "点击了横竖屏切换");
                switchOrientation();
            }
        });
        orientationIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(LOG_TAG, "点击了横竖屏切换");
                switchOrientation();
            }
        });

        // Sell passes true and buy passes false as the trade screen's sell mode.
        sellLadderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrade(true);
            }
        });
        buyLadderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrade(false);
            }
        });
    }

    /**
     * Reads the saved chart settings and applies them before any data is loaded. loggedIn is also
     * set here as the baseline that onRestart compares against.
     */
    private void restoreSettings() {
        loggedIn = isLoggedIn();
        depthScopeLl.setVisibility(View.GONE);
        mainDrawType = SpUtil.get(getContext(), Extras.KlineKeys.MAIN_DRAW_TYPE, 0);
        childPosition = SpUtil.get(getContext(), Extras.KlineKeys.CHILD_POSITION, 0);
        showChildDraw = SpUtil.get(getContext(), Extras.KlineKeys.IS_SHOW_CHILD_DRAW, true);
        // Only the shown or hidden state is stored, so the restored type is 1 when shown and 0
        // when hidden.
        childDrawType = showChildDraw ? 1 : 0;
        timeDivision = SpUtil.get(getContext(), Extras.KlineKeys.IS_TIME_DIVISION, false);
        kLineChartView.setMainDrawLine(timeDivision);
        // The stored index defaults to 0, the first MainMapStatus constant.
        kLineChartView.changeMainDrawType(MainMapStatus.values()[mainDrawType]);
        if (showChildDraw) {
            kLineChartView.setChildDraw(childPosition);
        } else {
            kLineChartView.hideChildDraw();
        }
    }

    /**
     * Toggles the requested orientation. Portrait hides the 1m, 15m, week and month tabs and shows
     * the "more" selector; landscape does the opposite and goes full screen.
     */
    private void switchOrientation() {
        LogUtil.i(LOG_TAG, "judgeChangeOrientationStatus");
        // 横竖屏互换
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            toggleTitleBars(false);
            subTitleLayout.setVisibility(View.GONE);
            topGapView.setVisibility(View.VISIBLE);
            //设置title为竖屏展开箭头
            orientationTv.setVisibility(View.VISIBLE);
            orientationTv.setBackgroundResource(R.mipmap.spread_out);
            orientationIv.setVisibility(View.GONE);
            findViewById(R.id.rootLl).setFitsSystemWindows(true);
            setFullScreen(false);
            // 设置状态栏颜色
            StatusBarHelper.setColor(this, getResources().getColor(R.color.CL_APP_MAIN));
            oneMinuteHideTv.setVisibility(View.GONE);
            fifteenMinuteHideTv.setVisibility(View.GONE);
            weekHideTv.setVisibility(View.GONE);
            monthHideTv.setVisibility(View.GONE);
            findViewById(R.id.oneMinuteHideLineView).setVisibility(View.GONE);
            findViewById(R.id.fifteenMinuteHideLineView).setVisibility(View.GONE);
            findViewById(R.id.weekHideLineView).setVisibility(View.GONE);
            findViewById(R.id.monthHideLineView).setVisibility(View.GONE);
            findViewById(R.id.selectionLineView).setVisibility(View.VISIBLE);
            findViewById(R.id.selectionFl).setVisibility(View.VISIBLE);
            // Scopes reachable only through landscape tabs are moved to the "more" tab, so the
            // same period stays selected. Other saved scopes and line mode keep the current tab.
            String scope = SpUtil.get(this, Extras.KlineKeys.KLINE_TIME_SCOPE, "1440");
            if (scope != null && !timeDivision) {
                //改变竖屏底部的K线数据展示形式——文本改变以及点击事件接口调用
                switch (scope) {
                    case "1":
                        selectionTv.setText(getString(R.string.one_m));
                        selectTab(selectionTv.getId());
                        break;
                    case "15":
                        selectionTv.setText(getString(R.string.fifteen_m));
                        selectTab(selectionTv.getId());
                        break;
                    case "10080":
                        selectionTv.setText(getString(R.string.week_k));
                        selectTab(selectionTv.getId());
                        break;
                    case "43200":
                        selectionTv.setText(getString(R.string.month_k));
                        selectTab(selectionTv.getId());
                        break;
                }
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            toggleTitleBars(true);
            topGapView.setVisibility(View.GONE);
            subTitleLayout.setVisibility(View.VISIBLE);
            //设置title为缩放箭头
            orientationTv.setVisibility(View.GONE);
            orientationTv.setBackgroundResource(R.mipmap.strech_in);
            orientationIv.setBackgroundResource(R.mipmap.strech_in);
            orientationIv.setVisibility(View.VISIBLE);
            findViewById(R.id.rootLl).setFitsSystemWindows(false);
            setFullScreen(true);
            oneMinuteHideTv.setVisibility(View.VISIBLE);
            fifteenMinuteHideTv.setVisibility(View.VISIBLE);
            weekHideTv.setVisibility(View.VISIBLE);
            monthHideTv.setVisibility(View.VISIBLE);
            findViewById(R.id.oneMinuteHideLineView).setVisibility(View.VISIBLE);
            findViewById(R.id.fifteenMinuteHideLineView).setVisibility(View.VISIBLE);
            findViewById(R.id.weekHideLineView).setVisibility(View.VISIBLE);
            findViewById(R.id.monthHideLineView).setVisibility(View.VISIBLE);
            findViewById(R.id.selectionLineView).setVisibility(View.GONE);
            findViewById(R.id.selectionFl).setVisibility(View.GONE);
            // For example, a saved "15" selects fifteenMinuteHideTv, which sends a history request
            // with period "15". The default "1440" matches no case and changes nothing.
            String scope = SpUtil.get(this, Extras.KlineKeys.KLINE_TIME_SCOPE, "1440");
            if (scope != null && !timeDivision) {
                //改变横屏底部的K线数据展示形式——文本改变以及点击事件接口调用
                switch (scope) {
                    case "1":
                        selectTab(oneMinuteHideTv.getId());
                        break;
                    case "15":
                        selectTab(fifteenMinuteHideTv.getId());
                        break;
                    case "10080":
                        selectTab(weekHideTv.getId());
                        break;
                    case "43200":
                        selectTab(monthHideTv.getId());
                        break;
                }
            }
        }
    }

    //重置高开低收的显示
    private void resetPriceLabels() {
        openTv.setText("-");
        closeTv.setText("-");
        highTv.setText("-");
        lowTv.setText("-");
    }

    @Override
    public void initData() {
        super.initData();
        if (getIntent() != null) {
            tradeExchange = getIntent().getStringExtra(Extras.TRADE_EXCHANGE);
        }
        LogUtil.i(LOG_TAG, "initMData->" + tradeExchange);
        //使得交易对能够生效
        onTradeExchangeChanged(tradeExchange);
        loadTradeAllowance();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        fenTextView.setOnClickListener(this);
        fiveMinuteTv.setOnClickListener(this);
        thirtyMinuteTv.setOnClickListener(this);
        oneHourTv.setOnClickListener(this);
        fourHourTv.setOnClickListener(this);
        dayTv.setOnClickListener(this);
        selectionTv.setOnClickListener(this);
        oneMinuteHideTv.setOnClickListener(this);
        fifteenMinuteHideTv.setOnClickListener(this);
        twoHourHideTv.setOnClickListener(this);
        weekHideTv.setOnClickListener(this);
        monthHideTv.setOnClickListener(this);
        kLineChartView.setSettingConfigListener(new SettingConfigListener() {

            @Override
            public void onChildDrawSettingConfigChanged(String value) {
                showDrawParamsDialog();
            }

            @Override
            public void onMainDrawSettingConfigChanged(MainMapStatus value) {
                showDrawParamsDialog();
            }
        });
        kLineChartView.setOnSelectedChangedListener(new BaseKLineChartView.OnSelectedChangedListener() {
            @Override
            public void onSelectStateCanceled() {
                // When the selection ends, the main labels return to the newest bar.
                LogUtil.i(LOG_TAG, "取消了选择，更新高开低收等值");
                if (kLineChartView != null && !kLineChartView.isSelected()) {
                    if (StringUtils.isNotEmpty(closePrice) && ListUtil.isNotEmpty(klineList)) {
                        KLineViewHelper.updateHighlight(getApplicationContext(), klineList, klineList.size() - 1, klineList.get(klineList.size() - 1), openTv, highTv, closeTv, lowTv, rangeTv, timeTv, true, closePrice, false);
                    }
                }
            }

            @Override
            public void onSelectedChanged(BaseKLineChartView view, Object point, int index) {
                LogUtil.i(LOG_TAG, "onSelectedChanged");
                // The chart's index is used directly in klineList to fill the second label set;
                // the change text and time are left untouched.
                KLineViewHelper.updateHighlight(getApplicationContext(), klineList, index, klineList.get(index), open2Tv, high2Tv, close2Tv, low2Tv, null, null, false, "", false);
            }
        });
        spreadDepthTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDepthPopup();
            }
        });
    }

    @Override
    public void initView() {
        customStatusBar = true;
        super.initView();
        setContentView(R.layout.activity_kline);
        // Starts in portrait; switchOrientation decides the direction from the requested
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        subTitleLayout = findViewById(R.id.subTitleLl);
        titleTv = findViewById(R.id.titleTv);
        title2Tv = findViewById(R.id.title2Tv);
        subTitleTv = findViewById(R.id.subTitleTv);
        subTitle2Tv = findViewById(R.id.subTitle2Tv);
        spreadDepthTv = findViewById(R.id.spreadDepthTv);
        depthScopeLl = findViewById(R.id.depthScopeLl);
        depthTitleLl = findViewById(R.id.depthTitleLl);
        bottomGapView = findViewById(R.id.bottomGapView);

        kLineChartView = findViewById(R.id.kLineChartView);
        kLineChartView.setPaintColor(R.color.mt_green, R.color.mt_red);
        kLineChartView.setGridLineColor(ContextCompat.getColor(getContext(), R.color.mt_grid_line));
        kLineChartView.setMTextColor(ContextCompat.getColor(getContext(), R.color.mt_text_dark_blue));

        fenTextView = findViewById(R.id.fenText);
        fiveMinuteTv = findViewById(R.id.fiveMinuteTv);
        thirtyMinuteTv = findViewById(R.id.thirtyMinuteTv);
        oneHourTv = findViewById(R.id.oneHourTv);
        fourHourTv = findViewById(R.id.fourHourTv);
        dayTv = findViewById(R.id.dayTv);
        selectionTv = findViewById(R.id.selectionTv);
        oneMinuteHideTv = findViewById(R.id.oneMinuteHideTv);
        fifteenMinuteHideTv = findViewById(R.id.fifteenMinuteHideTv);
        twoHourHideTv = findViewById(R.id.twoHourHideTv);
        weekHideTv = findViewById(R.id.weekHideTv);
        monthHideTv = findViewById(R.id.monthHideTv);
        tabRootLl = findViewById(R.id.tabRootLl);
        underLineLl = findViewById(R.id.underLineLl);

        backIv = findViewById(R.id.backIv);
        curPriceTv = findViewById(R.id.curPriceTv);
        rangeTv = findViewById(R.id.rangeTv);
        timeTv = findViewById(R.id.timeTv);
        openTv = findViewById(R.id.openTv);
        highTv = findViewById(R.id.highTv);
        closeTv = findViewById(R.id.closeTv);
        lowTv = findViewById(R.id.lowTv);
        instantQuotationView = findViewById(R.id.instantQuotationView);
        topGapView = findViewById(R.id.topGapView);
        open2Tv = findViewById(R.id.open2Tv);
        high2Tv = findViewById(R.id.high2Tv);
        close2Tv = findViewById(R.id.close2Tv);
        low2Tv = findViewById(R.id.low2Tv);
        sellLadderTv = findViewById(R.id.sellLadderTv);
        buyLadderTv = findViewById(R.id.buyLadderTv);
        distanceTv = findViewById(R.id.distanceTv);
        collectIv = findViewById(R.id.collectIv);
        rightIv = findViewById(R.id.rightIv);
        orientationTv = findViewById(R.id.orientationTv);
        orientationIv = findViewById(R.id.orientation2Tv);

        // The adapter is attached before restoreSettings and the first history load use the chart.
        adapter = new KLineChartAdapter();
        kLineChartView.setAdapter(adapter);
        kLineChartView.setDateTimeFormatter(new DateFormatter());
        kLineChartView.setGridRows(4);
        kLineChartView.setGridColumns(4);
        kLineChartView.setSelectedXLineColor(ContextCompat.getColor(getApplicationContext(), R.color.mt_border_blue));
        kLineChartView.showSelector(true);
        kLineChartView.setmVolumeDrawVisible(false);
        // 读取配置管理
        restoreSettings();
        setupClickListeners();
    }

    /**
     * Loads bars for the tab with the given id. A connected history socket is reused; otherwise a
     * new one sends the request from onOpen. The chart shows loading either way.
     */
    private void connectHistoryWs(int viewId) {
        LogUtil.i(LOG_TAG, "initHistoryWs");
        if (historyWebSocket != null && historyWebSocket.isConnected()) {
            LogUtil.i(LOG_TAG, "连接未断开，基于当前连接继续请求");
            if (kLineChartView != null) {
                kLineChartView.justShowLoading();
            }
            selectTimeScope(viewId);
            return;
        }
        final boolean[] isReceiveMsg = {false};
        if (kLineChartView != null) {
            kLineChartView.justShowLoading();
        }
        // 连接历史服务
        historyWebSocket = SocketManager.connect(this, SocketUrls.KLINE_HISTORY_URL, new WsEventListener() {
            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                LogUtil.i(LOG_TAG, "onOpen");
                selectTimeScope(viewId);
            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                LogUtil.d(LOG_TAG, " onMessage history->" + text);
                try {
                    KLineListDao entity = new Gson().fromJson(text, KLineListDao.class);
                    // A reply without a symbol or for another pair is skipped, and the socket
                    // stays open for the next reply.
                    if (entity.symbol == null || tradeExchange != null && !tradeExchange.equals(entity.symbol)) {
                        LogUtil.w(LOG_TAG, "当前返回交易对与选定交易对不一致，不进行k线初始化->" +
                                entity.symbol + " 原本的交易对->" + tradeExchange);
                        return;
                    }
                    // The bars are replaced only when code is 0 and a list is present, but any
                    // matching reply still leads on to the realtime subscription.
                    if (entity != null && entity.code == 0 && entity.list != null) {
                        initHistoryData(entity.symbol, entity.list);
                    }
                    isReceiveMsg[0] = true;
                    // Marks live ticks as stale before switching, so an already connected realtime
                    // socket cannot merge old-period ticks until sendSubscribe clears the flag.
                    realtimeStale = true;
                    historyWebSocket.close();
                    historyWebSocket = null;
                    if (isReceiveMsg[0]) {
                        fetchRealtimeData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReconnect() {
                super.onReconnect();
                LogUtil.i(LOG_TAG, "历史数据长连接重连开始...");
                KLineActivity.this.onSocketReconnect();
            }

            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
                LogUtil.i(LOG_TAG, "onClosed");
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
                if (response != null) {
                    LogUtil.i(LOG_TAG, "onFailure->" + response.toString());
                } else {
                    LogUtil.i(LOG_TAG, "onFailure");
                }
                if (kLineChartView != null) {
                    kLineChartView.refreshEnd();
                }
            }
        });
    }

    /**
     * Single entry point for a tab change: it saves the line mode, records and highlights the tab,
     * and loads its bars. For example, a fiveMinuteTv click sets timeDivision to false and leads
     * to a history request with period "5".
     */
    private void selectTab(int viewId) {
        LogUtil.i(LOG_TAG, "selectTab 是否是分时tab->" + (viewId == R.id.fenText));
        timeDivision = viewId == R.id.fenText;
        SpUtil.put(getContext(), Extras.KlineKeys.IS_TIME_DIVISION, viewId == R.id.fenText);
        selectedTabId = viewId;
        highlightTab(selectedTabId);
        connectHistoryWs(selectedTabId);
    }

    /**
     * Does nothing without a pair or network. Without a login it opens the login page; otherwise
     * the trade screen starts for a result so onActivityResult can pick up a changed pair.
     */
    private void openTrade(boolean isSell) {
        if (StringUtils.isEmpty(tradeExchange)) {
            return;
        }
        if (!AppUtils.isNetworkAvailable()){
            return;
        }
        if (!isLoggedIn()) {
            startActivity(new Intent(getContext(), BrowserActivity.class)
                    .putExtra(Extras.URL, "https://mobile.exchange.example/#/login?hideTitleBar=1"));
            return;
        }

        Intent intent = new Intent(getContext(), TradeMarketEntryOrderHomeActivity.class);
        intent.putExtra(Extras.TRADE_EXCHANGE, tradeExchange)
                .putExtra(Extras.IS_SELL_MODE, isSell);
        // symbolShow is passed only once symbol info has loaded.
        if (brocastEntity != null && StringUtils.isNotEmpty(brocastEntity.symbolShow))
            intent.putExtra(Extras.SYMBOL_SHOW, brocastEntity.symbolShow);
        startActivityForResult(intent, TRADE_REQUEST_CODE);
    }

    /**
     * Sets the static decimal format in ValueFormatter, which every later ValueFormatter call on
     * this screen uses.
     */
    private void setPriceDecimals(String format) {
        ValueFormatter.setDecimalFormat(StringUtils.getDecimalFormat(format));
    }

    /**
     * Replaces the bars with one history reply and draws them.
     */
    private void initHistoryData(String currentSymbol, List<KLineEntity> data) {
        LogUtil.i(LOG_TAG, "initHistoryData");
        // Logs the first two entries only when the reply has more than two.
        if (data.size() > 2) {
            LogUtil.i(LOG_TAG, "其中第一条条数据为->" + new Gson().toJson((data.get(0))));
            LogUtil.i(LOG_TAG, "其中第二条数据为->" + new Gson().toJson((data.get(1))));
        }
        kLineChartView.justShowLoading();
        try {
            klineList.clear();
            klineList.addAll(data);
            // 数据逆序
            Collections.reverse(klineList);

            // cal the dif, dea and macd etc.
            DataHelper.calculate(klineList);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addFooterData(klineList);
                    adapter.notifyDataSetChanged();
                    if (!animationStarted) {
                        kLineChartView.startAnimation();
                        animationStarted = true;
                    }
                    kLineChartView.refreshEnd();
                    // The sub chart is hidden in line mode even when the saved setting shows it.
                    if (showChildDraw && !timeDivision) {
                        kLineChartView.setChildDraw(childPosition);
                    } else {
                        kLineChartView.hideChildDraw();
                    }
                }
            });
            //绑定数据源进行滑块选中
            if (kLineChartView != null && !kLineChartView.isSelected()) {
                // The main labels show the newest bar only when closePrice is known and the user
                // is not selecting a bar.
                if (StringUtils.isNotEmpty(closePrice)) {
                    KLineEntity klineEntity = klineList.get(klineList.size() - 1);
                    KLineViewHelper.updateHighlight(getApplicationContext(), klineList, klineList.size() - 1, klineEntity, openTv, highTv, closeTv, lowTv, rangeTv, timeTv, true, closePrice, false);
                }
            }
            //更新区间
            if (klineList.size() > 0) {
                KLineEntity klineEntity = klineList.get(klineList.size() - 1);
                updatePriceRange(currentSymbol, null, null, String.valueOf(klineEntity.getLowPrice()), String.valueOf(klineEntity.getHighPrice()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判定加入的交易对
    private void collectTradeExchange(String symbolAdded) {
        // Toggles the favorite state: a pair marked TYPE_OF_ADDED is removed, any other state adds
        // it. On success the flag and icon change and a sticky event is posted with the updated
        // entity; on failure the server message is shown.
        LogUtil.i(LOG_TAG, "collectTradeExchange");
        if (StringUtils.isEmpty(symbolAdded) || StringUtils.isEmpty(tradeExchange)) {
            return;
        }
        boolean isAdded = ProductDetailWholeEntity.TYPE_OF_ADDED.equals(symbolAdded);
        HttpRequest request = new HttpRequest();
        if (isAdded) {
            request.send(new HttpRequest.RemoveSymbolRequest(tradeExchange), new ProtoBase.ResponseCallback<BaseErr>() {
                @Override
                public void onSuccess(BaseErr data) {
                    brocastEntity.symbolAdded = ProductDetailWholeEntity.TYPE_OF_NOT_ADD;
                    collectIv.setImageResource(R.mipmap.icon_uncollect);
                    EventBus.getDefault().postSticky(EventHelper.createSymbolEvent(brocastEntity));
                }

                @Override
                public void onFailure(String msg, BaseErr data) {
                    ToastUtils.show(getApplicationContext(), "" + msg);
                }
            });
        } else {
            request.send(new HttpRequest.AddSymbolRequest(tradeExchange), new ProtoBase.ResponseCallback<BaseErr>() {
                @Override
                public void onSuccess(BaseErr dao) {
                    brocastEntity.symbolAdded = ProductDetailWholeEntity.TYPE_OF_ADDED;
                    collectIv.setImageResource(R.mipmap.icon_collected);
                    EventBus.getDefault().postSticky(EventHelper.createSymbolEvent(brocastEntity));
                }

                @Override
                public void onFailure(String msg, BaseErr data) {
                    ToastUtils.show(getApplicationContext(), "" + msg);
                }
            });

        }
    }

    /**
     * A null time leaves the label unchanged.
     */
    private void setTimeText(String time) {
        if (time != null) {
            time = StringUtils.formatTime(time);
            timeTv.setText(time);
        }
    }

    /**
     * With updateAddBroadcast true and symbol info already loaded, only the favorite flag and icon
     * change. Otherwise the info is replaced, the views are refilled, and the cached live quote is
     * applied last so it wins over the static values.
     */
    private void fetchSymbolInfo(boolean updateAddBroadcast) {
        LogUtil.i(LOG_TAG, "getSymbolInfo");
        HttpRequest request = new HttpRequest();
        request.send(new HttpRequest.SymbolInfoRequest("" + tradeExchange), isLoggedIn(),
                new ProtoBase.ResponseCallback<SymbolInfoDao>() {
                    @Override
                    public void onSuccess(SymbolInfoDao data) {
                        if (data != null && data.result != null) {
                            LogUtil.i(LOG_TAG, "获取交易对信息返回成功");
                            //仅更新收藏状态
                            if(brocastEntity != null && updateAddBroadcast) {
                                brocastEntity.symbolAdded = data.result.symbolAdded;
                                collectIv.setImageResource(ProductDetailWholeEntity.TYPE_OF_ADDED
                                        .equals(brocastEntity.symbolAdded) ? R.mipmap.icon_collected : R.mipmap.icon_uncollect);
                                return;
                            }
                            brocastEntity = data.result;
                            initDataView(brocastEntity);
                            //请求商品数据后，优先使用即时更新的数据
                            if (StringUtils.isNotEmpty(tradeExchange)) {
                                ConcurrentHashMap<String, KLineEntity> klineMap = BaseApplication.kLineEntityMap;
                                if (klineMap != null) {
                                    KLineEntity klineEntity = klineMap.get(tradeExchange);
                                    refreshDataView(klineEntity);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, SymbolInfoDao data) {
                        LogUtil.i(LOG_TAG, "获取货币对信息失败");
                    }
                });
    }

    /**
     * Stores the period for the next realtime subscription and requests bars from START "1" to END
     * dataCount, for example {"SYMBOL":"<pair>","PERIOD":"60","START":"1","END":"1440"}. The
     * period is stored even when no history socket exists to send on.
     */
    private void sendKLineMessage(String period) {
        LogUtil.e(LOG_TAG, "sendKLineMessage——>" + period);
        this.period = period;
        try {
            JSONObject object = new JSONObject();
            object.put("SYMBOL", "" + tradeExchange);
            object.put("PERIOD", "" + period);
            object.put("START", "1");
            object.put("END", "" + dataCount);
            if (historyWebSocket != null) {
                LogUtil.i(LOG_TAG, "sendKLineMessage->" + object.toString());
                historyWebSocket.send(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //全屏时隐藏标题栏与底部栏
    private void toggleTitleBars(boolean toDisplayFullscreen) {
        findViewById(R.id.titleView).setVisibility(toDisplayFullscreen ? View.GONE : View.VISIBLE);
        findViewById(R.id.bottomView).setVisibility(toDisplayFullscreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Quotes for other pairs are ignored. Sell shows BID and buy shows ASK, and the distance needs
     * the digits from symbol info.
     */
    private void refreshDataView(KLineEntity klineEntity) {
        if (klineEntity == null || klineEntity.SYMBOL == null || !klineEntity.SYMBOL.equals(tradeExchange)) {
            return;
        }
        LogUtil.e(LOG_TAG, "refreshDataView");
        sellLadderTv.setTextContent(getString(R.string.sell_out) + "  " + ValueFormatter.format(klineEntity.BID));
        buyLadderTv.setTextContent(ValueFormatter.format(klineEntity.ASK) + "  " + getString(R.string.buy_in));
        if (brocastEntity != null)
            distanceTv.setText(PriceUtils.calculateDistance(brocastEntity.digits, klineEntity.ASK, klineEntity.BID));
        updatePriceRange(klineEntity.SYMBOL, null, null, String.valueOf(klineEntity.getLowPrice()),
                String.valueOf(klineEntity.getHighPrice()));
        setTimeText(klineEntity.TIMESTAMP);
    }

    /**
     * open and close are written only when given. A parse failure stops the block, leaving any
     * value not yet read at 0, and a 0 never replaces a shown value for the same pair.
     */
    private void updatePriceRange(String symbol, String open, String close, String low, String high) {
        double h = 0, l = 0;
        try {
            if (StringUtils.isNotEmpty(open)) {
                openTv.setText(ValueFormatter.formatDouble(Double.parseDouble(open)));
            }
            if (StringUtils.isNotEmpty(close)) {
                closeTv.setText(ValueFormatter.formatDouble(Double.parseDouble(close)));
            }
            l = Double.parseDouble(low);
            h = Double.parseDouble(high);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (symbol.equals(tradeExchange)) {
            // 只允许边界值向外扩展, 不能收缩
            double shownLow = 0;
            double shownHigh = 0;
            try {
                String currLow = lowTv.getText().toString();
                String currHigh = highTv.getText().toString();
                shownLow = Double.parseDouble(currLow);
                shownHigh = Double.parseDouble(currHigh);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The displayed high and low may only move outward: a higher high or a lower low. A
            // parsed value of 0 means "no value". For example, if the label shows "-", parsing
            // fails, shownHigh stays 0, and the incoming high is always written. If the label shows
            // 1.2500, an incoming 1.2400 is ignored.
            if (h != 0 && (h > shownHigh || shownHigh == 0)) {
                highTv.setText(ValueFormatter.formatDouble(h));
            }
            if (l != 0 && (l < shownLow || shownLow == 0)) {
                lowTv.setText(ValueFormatter.formatDouble(l));
            }
        } else { // 交易对不同时直接覆盖最高最低
            lowTv.setText(ValueFormatter.formatDouble(l));
            highTv.setText(ValueFormatter.formatDouble(h));
        }
    }

    /**
     * A non-numeric price throws NumberFormatException to the caller. The realtime path catches it
     * inside its try block.
     */
    private void setCurPrice(String curPrice) {
        double value = Double.parseDouble(curPrice);
        String targetStr = ValueFormatter.formatDouble(value);
        KLineViewHelper.setPriceWithArrow(getContext(), curPriceTv, targetStr);
    }

    /**
     * Fills the titles in both the portrait and landscape layouts, the favorite icon and the price
     * labels from the symbol info. Decimals are set before any formatting, and closePrice is
     * overwritten only by a non-empty value.
     */
    private void initDataView(ProductDetailWholeEntity brocastEntity) {
        if (brocastEntity == null) return;
        LogUtil.i(LOG_TAG, "initDataView");
        if (StringUtils.isNotEmpty(brocastEntity.closePrice)) {
            closePrice = brocastEntity.closePrice;
        }
        setPriceDecimals(brocastEntity.digits);
        titleTv.setText("" + brocastEntity.symbolName);
        subTitleTv.setText("" + brocastEntity.symbol);
        title2Tv.setText("" + brocastEntity.symbolName);
        subTitle2Tv.setText("" + brocastEntity.symbol);
        collectIv.setImageResource(ProductDetailWholeEntity.TYPE_OF_ADDED
                .equals(brocastEntity.symbolAdded) ? R.mipmap.icon_collected : R.mipmap.icon_uncollect);
        // The click handler is replaced each time symbol info loads and reads the favorite flag at
        // click time, after checkLogin passes.
        collectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //    判定添加自选
                if (checkLogin())
                    collectTradeExchange(brocastEntity.symbolAdded);
            }
        });
        updatePriceRange(brocastEntity.symbol, brocastEntity.openPrice, brocastEntity.closePrice, brocastEntity.lowPrice, brocastEntity.highPrice);
        // LASTPRICE fills the current price only while no live price is shown yet.
        if (StringUtils.isNotEmpty(brocastEntity.LASTPRICE)
                && (StringUtils.isEmpty(curPriceTv.getText().toString()) || "-".equals(curPriceTv.getText().toString()))) {
            //curPriceTv使用lastPrice进行刷新
            curPriceTv.setText(StringUtils.formatPrice(brocastEntity.LASTPRICE));
        }
        setTimeText(brocastEntity.timeStamp);
    }
}
