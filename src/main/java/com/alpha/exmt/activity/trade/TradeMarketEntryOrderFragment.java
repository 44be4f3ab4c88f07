/*
 * Builds and submits a pending order (limit or stop, buy or sell) for one symbol, either as a new
 * order or as an edit of an order passed in through the activity intent. onCreateView binds the
 * views, installs listeners and starts the trade-permission request. onActivityCreated then reads
 * the intent, applies the cached product detail and quote, opens a socket on the channel for the
 * current mode and, when editing, fills the form from the order. Quotes arrive through sticky
 * EventBus events and onQuoteChanged, and every input change reruns validatePrices, which rewrites
 * the hint texts and colours. Submit runs isInputValid and then placeOrder, which signs a JSON
 * request and sends it over the socket; the socket callback then shows the result.
 */
package com.alpha.exmt.activity.trade;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.kline.KLineActivity;
import com.alpha.exmt.dao.AppCache;
import com.alpha.exmt.dao.eventbus.BalanceEvent;
import com.alpha.exmt.dao.helper.ProtoHelper;
import com.alpha.exmt.dao.kline.request.EditPendingOrderParamEntity;
import com.alpha.exmt.dao.kline.request.OpenOrderParamEntity;
import com.alpha.exmt.dao.trade.ProductDetailWholeEntity;
import com.alpha.exmt.dao.trade.TradeOrderEntity;
import com.alpha.exmt.dao.user.UserSimpleInfoDao;
import com.alpha.exmt.proto.ProtoBase;
import com.alpha.exmt.widget.ladder.LadderTextView;
import com.alpha.exmt.widget.scrollview.ScrollAddView;
import com.alpha.exmt.widget.simpleinputview.SimpleInputView;
import com.github.fujianlian.klinechart.KLineEntity;
import com.google.gson.Gson;

import app.ui.base.LoadingFragment;
import lib.core.common.net.ProtoRequest;
import lib.core.common.net.session.SessionHelper;
import app.config.net.ws.ExposureTracker;
import app.config.net.ws.LifecycleHelper;
import lib.core.common.net.socket.SocketClient;
import lib.core.common.net.socket.callback.SocketCallback;
import lib.core.common.net.socket.model.SocketResponse;
import app.common.core.util.AppUtils;
import app.common.core.util.DialogUtil;
import lib.core.common.util.DisplayUtils;
import app.common.core.util.LogUtil;
import app.main.core.util.NumberFormatter;
import app.core.main.util.NumberUtil;
import lib.core.common.util.SignUtils;
import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.callback.ClickCallback;
import app.constants.Extras;
import app.constants.SocketUrls;
import app.main.core.util.price.PriceUtils;
import app.config.util.track.PageTracker;
import app.config.util.track.TrackEvent;
import lib.core.common.widget.dialog.OrderResultDialog;
import lib.core.common.widget.picker.LimitPicker;
import lib.core.common.widget.text.TextWatcherAdapter;

import okhttp3.Response;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All fields are public mutable state shared by the listeners, the EventBus subscribers and the
 * socket callbacks, and all of them are read and written on the main thread.
 */
public class TradeMarketEntryOrderFragment extends LoadingFragment {

    public static final String TAG = "TradeMarketEntryOrderFragment";

    /**
     * Symbol code used to filter incoming quotes in onQuoteChanged, to key the cached quote map,
     * in the order requests and to open the K-line screen. It comes from the intent, from the
     * edited order, or from resetForSymbol.
     */
    public String exchange;
    /**
     * 产品概览
     **/
    public ProductDetailWholeEntity productDetail;
    /**
     * 行情数据
     **/
    public KLineEntity quote;

    /**
     * 委托数据，修改委托模式使用
     **/
    public TradeOrderEntity orderEntity;

    /**
     * isWeek picks the expire type sent with a new order: "0" when true, "1" when false.
     */
    public boolean isWeek = true; //true: 一周   false:一天
    /**
     * isSell picks BID as the reference price when true and ASK when false, and it also feeds the
     * cmd code in placeOrder.
     */
    public boolean isSell = true; //true: 卖出   false:买入
    public boolean isLimit = true; //true: 限价   false:止损
    /**
     * Only onActivityCreated sets this, from whether the intent carried an order. It also picks
     * the socket channel in getChannel.
     */
    public boolean isEditMode = false;//true:编辑委托模式
    /**
     * One-shot switch read by validatePrices and onQuoteChanged. It is set back to true when the
     * side changes, when a type is picked in the picker and in resetForSymbol, so the next quote
     * or validation refills the price.
     */
    public boolean autoFillPrice = true;//是否自动填充报价，填充一次后关闭

    /**
     * Parsed from the sticky BalanceEvent. If parsing fails, the previous value is kept.
     */
    public double balance = 0;
    public TextView hintView, coinNameView;
    public TextView holdPriceHintView, handNumHintView, holdDamageHintView, holdProfitHintView;
    public SimpleInputView limitInput, amountInput, holdDpInput, holdDamageInput, holdProfitInput;
    public Button submitButton;
    public LinearLayout holdLayout;
    public LadderTextView sellLadderView, buyLadderView;
    public ImageView kLineImage;
    public TextView weekView, dayView, balanceView;
    public LinearLayout expireLayout;
    /**
     * Replaced on each connectWebSocket call, which closes the previous one first. It is also
     * closed and cleared in onDestroy.
     */
    public LifecycleHelper socket;
    public ScrollAddView scrollAddView;
    /**
     * Created lazily on the first title click of the price input and released in onDestroy.
     */
    public LimitPicker limitPicker;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views and listeners already exist. Edit mode is decided
        // only by whether the intent carries a serialized order.
        if (getActivity() != null && getActivity().getIntent() != null) {
            orderEntity = (TradeOrderEntity) getActivity().getIntent().getSerializableExtra(Extras.TRADE_ORDER_ENTITY);
            isEditMode = orderEntity != null;
            if (isEditMode) {
                LogUtil.d(TAG, "tradeOrderEntity->" + new Gson().toJson(orderEntity));
                // Concatenating with an empty string always yields a String. A null symbol becomes
                // the text "null".
                exchange = "" + orderEntity.symbol;
                coinNameView.setText("" + orderEntity.symbolShow);
                // This runs after setListeners, so the amount field gets a null watcher after the
                // one installed there. The amount is also made non-editable later in
                // showEditOrder.
                amountInput.setTextWatcher((TextWatcherAdapter) null);
            } else {
                exchange = getActivity().getIntent().getStringExtra(Extras.TRADE_EXCHANGE);
                coinNameView.setText("" + getActivity().getIntent().getStringExtra(Extras.SYMBOL_SHOW));
            }
        }
        // The product detail comes from an application-wide static. The cached quote map is looked
        // up with the same "" + exchange key that onQuoteChanged checks against.
        setProductDetail(BaseApplication.currentProductDetail);
        ConcurrentHashMap ksEntityMap = BaseApplication.kLineEntityMap;
        if (null != ksEntityMap) {
            // onQuoteChanged returns early for a null entry or a different symbol, so a missing
            // cache entry leaves quote unset.
            onQuoteChanged((KLineEntity) ksEntityMap.get("" + exchange));
        }
        // Must come after the intent is read, because getChannel depends on isEditMode. Passing
        // false only opens the socket and does not submit anything.
        connectWebSocket(false);
        // Called last so the order's price and volume overwrite the values that setProductDetail
        // put in through initNumberInput.
        showEditOrder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerEventBus = true;
        // Inflating with a null parent means any layout params declared on the root element of the
        // layout are not applied.
        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_entry_order, null);
        // Views are bound before the listeners are set, because setListeners dereferences every
        // view field. bindViews also starts loadTradePermission.
        bindViews(baseView);
        setListeners();
        return baseView;
    }

    @Override
    public void onDestroy() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        super.onDestroy();
        if (limitPicker != null) {
            limitPicker.release();
            limitPicker = null;
        }
    }

    /**
     * Sticky subscription: the most recently posted BalanceEvent is delivered on registration, so
     * the balance shows without waiting for a new post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshBalance(BalanceEvent event) {
        if (null == event)
            return;
        setBalance(event.getBalance());
    }

    /**
     * Sticky as well, so the last posted quote is applied on registration. Any exception thrown
     * while applying it is printed and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshKLineData(KLineEntity entity) {
        try {
            LogUtil.e(TAG, "refreshKLineData->" + new Gson().toJson(entity));
            onQuoteChanged(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility event is tracked only for the new-order form, not for edits.
        if (isVisibleToUser && !isEditMode) {
            PageTracker.track(TrackEvent.EventType.ENTRY_ORDER_VISIBLE);
        }
    }

    /**
     * Locks the symbol, side and order type to the edited order and fills its values. The same cmd
     * mapping as placeOrder is read back here: "2" and "4" mean buy, "2" and "3" mean limit, and
     * any other value means sell or stop. For example, cmd "4" gives buy with stop, and cmd "5"
     * gives sell with stop.
     */
    private void showEditOrder() {
        if (isEditMode && orderEntity != null && getContext() != null) {
            coinNameView.setText("" + orderEntity.symbolShow);
            coinNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            coinNameView.setEnabled(false);
            sellLadderView.setEnabled(false);
            buyLadderView.setEnabled(false);
            if ("2".equals(orderEntity.cmd) || "4".equals(orderEntity.cmd)) {
                sellLadderView.setMSelected(false);
                buyLadderView.setMSelected(true);
                buyLadderView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.mt_green_light));
                submitButton.setBackgroundResource(R.drawable.selector_button_green);
                isSell = false;
            } else {
                sellLadderView.setMSelected(true);
                buyLadderView.setMSelected(false);
                sellLadderView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.mt_red_light));
                submitButton.setBackgroundResource(R.drawable.selector_button_red);
                isSell = true;
            }
            if ("2".equals(orderEntity.cmd) || "3".equals(orderEntity.cmd)) {
                limitInput.setTitle(getString(R.string.limit_price));
                isLimit = true;
            } else {
                limitInput.setTitle(getString(R.string.stop_damage));
                isLimit = false;
            }
            // Disabling the title keeps the order type fixed. The title click handler in
            // setListeners also returns early in edit mode.
            limitInput.setTitleEnabled(false);
            limitInput.setContent(orderEntity.openPrice + "");
            amountInput.setContent(orderEntity.volume + "");
            amountInput.setEditable(false);

            holdDpInput.setMode(SimpleInputView.Mode.UP_DOWN.ordinal());
            // The expiry row is hidden because EditPendingOrderParamEntity is built without an
            // expire type.
            expireLayout.setVisibility(View.GONE);
            // && binds tighter than ||. The section collapses when both sl and tp are empty, or
            // when both are "0". For example, sl "0" with tp "" matches neither clause, so the
            // section expands with the stop-loss field set to "0".
            if (StringUtils.isEmpty(orderEntity.sl) && StringUtils.isEmpty(orderEntity.tp)
                    || ("0".equals(orderEntity.sl) && "0".equals(orderEntity.tp))) {
                holdLayout.setVisibility(View.GONE);
                holdDpInput.setMode(SimpleInputView.Mode.DROP_DOWN.ordinal());
            } else {
                holdDpInput.setMode(SimpleInputView.Mode.UP_DOWN.ordinal());
                if (StringUtils.isNotEmpty(orderEntity.sl)) holdDamageInput.setContent(orderEntity.sl);
                if (StringUtils.isNotEmpty(orderEntity.tp)) holdProfitInput.setContent(orderEntity.tp);
                holdLayout.setVisibility(View.VISIBLE);
            }
            // The button text is the order ticket followed by the change-order label.
            submitButton.setText(orderEntity.ticket + getString(R.string.change_order));
        }
    }

    private void setListeners() {
        limitInput.setTitleOnclickListener(new ClickCallback() {
            @Override
            public void onClick() {
                super.onClick();
                if (isEditMode) return;
                if (limitPicker == null) {
                    // On the first click the picker is built with a callback. Later clicks reuse
                    // it with show(isLimit). A choice of 0 means limit; any other choice means
                    // stop.
                    limitPicker = new LimitPicker(getActivity(), limitInput, isLimit, new ClickCallback<Integer>() {
                        @Override
                        public void onResult(Integer choice) {
                            super.onResult(choice);
                            isLimit = (choice == 0);
                            limitInput.setTitle(getString(isLimit ? R.string.limit_price : R.string.stop_damage));
                            // Setting autoFillPrice before validatePrices makes the validation
                            // refill the price for the newly chosen type, on the correct side of
                            // the spread.
                            autoFillPrice = true;
                            validatePrices();
                        }
                    });
                } else {
                    limitPicker.show(isLimit);
                }
            }
        });
        // Each edit of the price reruns validatePrices, so hints and colours follow the typing.
        limitInput.setTextWatcher(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                validatePrices();
            }
        });
        coinNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The symbol list opens only when the host is TradeMarketEntryOrderHomeActivity.
                // In edit mode the view is disabled in showEditOrder.
                if (getActivity() instanceof TradeMarketEntryOrderHomeActivity) {
                    ((TradeMarketEntryOrderHomeActivity) getActivity()).showSymbolList();
                }
            }
        });
        holdDpInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stop-loss/take-profit section. The input mode shows up/down while
                // expanded and drop-down while collapsed.
                boolean expand = (holdLayout.getVisibility() == View.VISIBLE);
                holdLayout.setVisibility((expand) ? View.GONE : View.VISIBLE);
                holdDpInput.setMode((expand) ? SimpleInputView.Mode.DROP_DOWN.ordinal() : SimpleInputView.Mode.UP_DOWN.ordinal());
            }
        });
        kLineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The K-line screen is opened only once a symbol is known.
                if (StringUtils.isNotEmpty(exchange))
                    startActivity(new Intent(getActivity(), KLineActivity.class).putExtra(Extras.TRADE_EXCHANGE, exchange));
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, then the AppUtils.isClickValid check. Tracking and
                // placeOrder happen only when both pass.
                if (isInputValid()) {
                    if (AppUtils.isClickValid()) {
                        PageTracker.track(TrackEvent.EventType.ENTRY_ORDER_SUBMIT);
                        placeOrder();
                    }
                }
            }
        });
        weekView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Week and day act as a radio pair. Clicking the already-selected one returns
                // without redrawing, and the activity check guards the context that getColor
                // needs.
                if (isWeek) return;
                if (getActivity() == null) return;
                isWeek = true;
                Drawable drawableSelected = getResources().getDrawable(R.mipmap.icon_selected);
                Drawable drawableUnselect = getResources().getDrawable(R.mipmap.icon_unselect);
                weekView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableSelected, null, null, null);
                weekView.setTextColor(ContextCompat.getColor(getActivity(), R.color.mt_text_dark_blue));
                dayView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableUnselect, null, null, null);
                dayView.setTextColor(ContextCompat.getColor(getActivity(), R.color.mt_text_gray));
            }
        });
        dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWeek) return;
                if (getActivity() == null) return;
                isWeek = false;
                Drawable drawableSelected = getResources().getDrawable(R.mipmap.icon_selected);
                Drawable drawableUnselect = getResources().getDrawable(R.mipmap.icon_unselect);
                weekView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableUnselect, null, null, null);
                weekView.setTextColor(ContextCompat.getColor(getActivity(), R.color.mt_text_gray));
                dayView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableSelected, null, null, null);
                dayView.setTextColor(ContextCompat.getColor(getActivity(), R.color.mt_text_dark_blue));
            }
        });
        sellLadderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side and the button colour are always set. Only when switching from buy does
                // the code refill the price and flip both ladders. fillPriceFromQuote first writes
                // the raw BID, then validatePrices, with autoFillPrice true, replaces it. For
                // example, BID 1.2000 with spacing 0.0010 on a limit sell gives 1.2010.
                isSell = true;
                submitButton.setBackgroundResource(R.drawable.selector_button_red);
                if (!sellLadderView.isSelected()) {
                    autoFillPrice = true;
                    fillPriceFromQuote();
                    sellLadderView.setMSelected(!sellLadderView.isSelected());
                    buyLadderView.setMSelected(!buyLadderView.isSelected());
                }
                validatePrices();
            }
        });
        buyLadderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the sell handler. On a switch, a limit buy refills to ASK minus the
                // spacing: ASK 1.2005 with spacing 0.0010 gives 1.1995.
                isSell = false;
                submitButton.setBackgroundResource(R.drawable.selector_button_green);
                if (!buyLadderView.isSelected()) {
                    autoFillPrice = true;
                    fillPriceFromQuote();
                    sellLadderView.setMSelected(!sellLadderView.isSelected());
                    buyLadderView.setMSelected(!buyLadderView.isSelected());
                }
                validatePrices();
            }
        });
        holdProfitInput.setTitleOnclickListener(new ClickCallback() {
            @Override
            public void onClick() {
                super.onClick();
                // The stop-loss and take-profit titles open the same tip dialog.
                DialogUtil.showHoldTipDialog(getActivity());
            }
        });
        holdDamageInput.setTitleOnclickListener(new ClickCallback() {
            @Override
            public void onClick() {
                super.onClick();
                DialogUtil.showHoldTipDialog(getActivity());
            }
        });
        amountInput.setTitleOnclickListener(new ClickCallback() {
            @Override
            public void onClick() {
                super.onClick();
                // Shows the current productDetail, which may still be null if no detail has been
                // set.
                if (getActivity() == null) return;
                OrderResultDialog dialog = new OrderResultDialog();
                dialog.showProductInfo(getActivity(), productDetail);
            }
        });
        amountInput.setTextWatcher(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                validatePrices();
            }
        });
        holdDamageInput.setTextWatcher(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                validatePrices();
            }
        });
        holdProfitInput.setTextWatcher(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                validatePrices();
            }
        });
        limitInput.setTextWatcher(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                validatePrices();
            }
        });
    }

    /**
     * Sends only over a connected socket. Otherwise connectWebSocket(true) reconnects and calls
     * this method again from onOpen. The order of checks is: account, then security key, then
     * building the request, so an early return sends nothing and shows no loading.
     */
    private void placeOrder() {
        LogUtil.d(TAG, "");
        if (socket != null && socket.isConnected()) {
            String userAccount = AppCache.getInstance().cacheDataRoot.userInfoDao.getAccount();
            // An empty account or "0" counts as logged out. The session is cleared and the login
            // dialog is shown.
            if (StringUtils.isEmpty(userAccount) || "0".equals(userAccount)) {
                DialogUtil.showLoginDialog(getActivity());
                SessionHelper.clear();
                return;
            }
            if (isEditMode) {
                //编辑委托
                String ticket = orderEntity.ticket;
                // Strips one leading "#" from the ticket, so "#12345" becomes "12345". A ticket
                // without "#" is used unchanged.
                String ticketId = ticket != null && ticket.startsWith("#") ? ticket.substring(1) : ticket;
                String securityKey = SpUtil.getString(getHostContext(), Extras.SECURITY_KEY, "");
                // Without a stored security key, the user sees a try-later tip while a key fetch
                // starts. The user must then tap submit again, because nothing is retried here.
                if (StringUtils.isEmpty(securityKey)) {
                    ToastUtils.showTip(getHostContext(), getString(R.string.try_later));
                    ProtoHelper.fetchSecurityKey(getHostContext());
                    return;
                }
                // The same timestamp goes into the signature and the request entity, so both carry
                // matching values.
                long timestamp = SignUtils.getTimestamp();
                String signature = SignUtils.sign(getChannel(), userAccount, securityKey,
                        limitInput.getContent() + "", true, timestamp);
                // In edit requests an empty stop-loss is sent as "0" but an empty take-profit is
                // sent as an empty string. Volume and cmd come from the original order, not from
                // the form.
                EditPendingOrderParamEntity entity = new EditPendingOrderParamEntity(exchange + "", ticketId + "",
                        orderEntity.cmd, userAccount, limitInput.getContent() + "",
                        (StringUtils.isEmpty(holdDamageInput.getContent())) ? "0" : holdDamageInput.getContent(),
                        (StringUtils.isEmpty(holdProfitInput.getContent())) ? "" : holdProfitInput.getContent(),
                        signature, orderEntity.volume, timestamp);
                String request = new Gson().toJson(entity);
                socket.send(request);
                LogUtil.d(TAG, "sendMessage->" + request);
            } else {
                //下单
                String cmd;
                String expireTypeWeek = "0"; //周单
                String expireTypeDay = "1";//日单
                // The cmd code is built from side and type: sell limit "3", sell stop "5", buy
                // limit "2", buy stop "4". showEditOrder decodes the same codes.
                if (isSell) {
                    cmd = (isLimit) ? "3" : "5";
                } else {
                    cmd = (isLimit) ? "2" : "4";
                }
                String securityKey = SpUtil.getString(getHostContext(), Extras.SECURITY_KEY, "");
                if (StringUtils.isEmpty(securityKey)) {
                    ToastUtils.showTip(getHostContext(), getString(R.string.try_later));
                    ProtoHelper.fetchSecurityKey(getHostContext());
                    return;
                }

                long timestamp = SignUtils.getTimestamp();
                // The current time in milliseconds is the first field of the request. Empty
                // stop-loss and take-profit values are both sent as "0".
                OpenOrderParamEntity paramEntity = new OpenOrderParamEntity(System.currentTimeMillis() + "",
                        cmd, userAccount, exchange + "", amountInput.getContent(), limitInput.getContent(),
                        StringUtils.isEmpty(holdDamageInput.getContent()) ? "0" : holdDamageInput.getContent(),
                        StringUtils.isEmpty(holdProfitInput.getContent()) ? "0" : holdProfitInput.getContent(),
                        isWeek ? expireTypeWeek : expireTypeDay, timestamp);

                // The signature covers the open-order channel, the account, the key, the price and
                // the timestamp, so a change to any of them changes the signature.
                paramEntity.setSIGNATURE(SignUtils.sign(getChannel(), userAccount, securityKey, limitInput.getContent(), true, timestamp));
                String request = new Gson().toJson(paramEntity);
                socket.send(request);
                LogUtil.d(TAG, "sendMessage->" + request);
            }
            // The loading state is cleared in the socket callback's onSuccess or onFailure.
            showLoading();
        } else {
            connectWebSocket(true);
        }
    }

    /**
     * 编辑委托与下单使用不同的socket通道
     **/
    private String getChannel() {
        // The same value is used both to connect the socket and as the first input to
        // SignUtils.sign.
        if (isEditMode) {
            return SocketUrls.MODIFY_PENDING_ORDER_URL;
        }
        return SocketUrls.OPEN_PENDING_ORDER_URL;
    }

    /**
     * Checks run in this order: empty amount (inline hint), empty price (toast), amount not above
     * zero, price exactly zero, then the range checks in validatePrices. A negative price passes
     * the zero check here, and a parse failure returns false.
     */
    private boolean isInputValid() {
        if (StringUtils.isEmpty(amountInput.getContent())) {
            showHint(getString(R.string.hand_num_not_null));
            return false;
        }
        if (TextUtils.isEmpty(limitInput.getContent())) {
            ToastUtils.show(getActivity(), getString(R.string.price_cannot_null));
            return false;
        }
        try {
            if (Double.parseDouble(amountInput.getContent()) <= 0) {
                ToastUtils.show(getActivity(), getString(R.string.hand_num_not_zero));
                return false;
            }
            if (Double.parseDouble(limitInput.getContent()) == 0) {
                ToastUtils.show(getActivity(), getString(R.string.price_can_not_be_zero));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return validatePrices();
    }

    /**
     * 校验手数与价格区间，并刷新各项提示语
     **/
    private boolean validatePrices() {
        String handNum = amountInput.getContent();
        String priceSpacing = "";
        if (productDetail != null) {
            priceSpacing = PriceUtils.getSpacing(productDetail.digits, productDetail.stopLimitDistance);
        }
        String limit = "";
        if (quote != null) {
            String handPrice = isSell ? quote.BID : quote.ASK;
            // Allowed price bound shown to the user: limit sell at least BID plus spacing, limit
            // buy at most ASK minus spacing, stop sell at most BID minus spacing, stop buy at
            // least ASK plus spacing.
            if (isLimit) {
                holdPriceHintView.setText(isSell ?
                        getString(R.string.min_is) + NumberUtil.add(handPrice, priceSpacing)
                        : getString(R.string.max_is) + NumberUtil.subtract(handPrice, priceSpacing));
            } else {
                holdPriceHintView.setText(isSell ?
                        getString(R.string.max_is) + NumberUtil.subtract(handPrice, priceSpacing)
                        : getString(R.string.min_is) + NumberUtil.add(handPrice, priceSpacing));
            }
            // One-shot fill that never runs in edit mode. The fill starts on the limit side and is
            // flipped for stop. For example, a stop sell with BID 1.2000 and spacing 0.0010 fills
            // 1.1990.
            if (autoFillPrice && !isEditMode) {
                autoFillPrice = false;
                limit = (isSell) ? NumberUtil.add(handPrice, priceSpacing)
                        : NumberUtil.subtract(handPrice, priceSpacing);
                if (!isLimit) {
                    limit = (isSell) ? NumberUtil.subtract(handPrice, priceSpacing)
                            : NumberUtil.add(handPrice, priceSpacing);
                }
                limitInput.setContent(limit);
                LogUtil.d(TAG, "autoFillPrice->" + limit);
            }
        }

        // The hint texts above are refreshed even when the product detail is missing, but
        // validation then always fails.
        if (productDetail == null) return false;
        if (StringUtils.isEmpty(productDetail.minTrade) || StringUtils.isEmpty(productDetail.maxTrade))
            return false;
        try {
            double spacing = Double.parseDouble(priceSpacing);
            double minTrade = Double.parseDouble(productDetail.minTrade);
            double maxTrade = Double.parseDouble(productDetail.maxTrade);
            // An empty amount is treated as 0, which skips the range check. The negated
            // comparisons also reject NaN. For example, with min 0.01 and max 100, an amount of
            // 0.005 turns the hint red.
            double tmpTrade = Double.parseDouble(StringUtils.isNotEmpty(handNum) ? handNum : "0");
            if (tmpTrade != 0 && (!(tmpTrade >= minTrade) || !(tmpTrade <= maxTrade))) {
                handNumHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_red));
                showHint(getString(R.string.hand_num_not_in_scope));
                return false;
            } else {
                handNumHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                showHint("");
            }
            // Without both BID and ASK the price checks are skipped, and the method returns true
            // after the lot check.
            if (quote != null && StringUtils.isNotEmpty(quote.BID) && StringUtils.isNotEmpty(quote.ASK)) {
                if (isSell) {
                    // 卖出以 BID 为基准
                    double handPrice = Double.parseDouble(quote.BID);
                    // Sell rules: stop-loss at least limit plus spacing, take-profit at most limit
                    // minus spacing. With limit 1.2010 and spacing 0.0010, stop-loss must be at
                    // least 1.2020 and take-profit at most 1.2000.
                    holdDamageHintView.setText(getString(R.string.min_is) + NumberUtil.add(limitInput.getContent(), priceSpacing));
                    holdProfitHintView.setText(getString(R.string.max_is) + NumberUtil.subtract(limitInput.getContent(), priceSpacing));

                    if (StringUtils.isNotEmpty(limitInput.getContent())) {
                        double limitPrice = Double.parseDouble(limitInput.getContent());
                        if (isLimit) {
                            if (!(limitPrice >= handPrice + spacing)) {
                                showHint(getString(R.string.price_not_in_scope_hint));
                                holdPriceHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_red));
                                return false;
                            } else {
                                showHint("");
                                holdPriceHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                            }
                        } else {
                            if (!(limitPrice <= handPrice - spacing)) {
                                showHint(getString(R.string.price_not_in_scope_hint));
                                holdPriceHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_red));
                                return false;
                            } else {
                                showHint("");
                                holdPriceHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                            }
                        }
                    } else {
                        showHint("");
                        holdPriceHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                    }
                    // After the first failure the method returns, so only that failure's message
                    // stays visible. Each passing check clears the shared hint again.
                    if (StringUtils.isEmpty(limitInput.getContent())) return false;
                    double limitPrice = Double.parseDouble(limitInput.getContent());
                    if (StringUtils.isNotEmpty(holdDamageInput.getContent())) {
                        if (!(Double.parseDouble(holdDamageInput.getContent()) >= limitPrice + spacing)) {
                            showHint(getString(R.string.hold_damage_price_hint));
                            holdDamageHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_red));
                            return false;
                        } else {
                            showHint("");
                            holdDamageHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                        }
                    } else
                        showHint("");
                    if (StringUtils.isNotEmpty(holdProfitInput.getContent()) && StringUtils.isNotEmpty(limitInput.getContent())) {
                        if (!(Double.parseDouble(holdProfitInput.getContent()) <= limitPrice - spacing)) {
                            showHint(getString(R.string.hold_profit_price_hint));
                            holdProfitHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_red));
                            return false;
                        } else {
                            showHint("");
                            holdProfitHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                        }
                    } else
                        showHint("");
                } else {
                    // 买入以 ASK 为基准
                    double handPrice = Double.parseDouble(quote.ASK);
                    // Buy rules mirror sell: stop-loss at most limit minus spacing, take-profit at
                    // least limit plus spacing. With limit 1.1995 and spacing 0.0010, stop-loss
                    // must be at most 1.1985 and take-profit at least 1.2005.
                    holdDamageHintView.setText(getString(R.string.max_is) + NumberUtil.subtract(limitInput.getContent(), priceSpacing));
                    holdProfitHintView.setText(getString(R.string.min_is) + NumberUtil.add(limitInput.getContent(), priceSpacing));

                    if (StringUtils.isNotEmpty(limitInput.getContent())) {
                        double limitPrice = Double.parseDouble(limitInput.getContent());
                        if (isLimit) {
                            if (!(limitPrice <= handPrice - spacing)) {
                                showHint(getString(R.string.price_not_in_scope_hint));
                                holdPriceHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_red));
                                return false;
                            } else {
                                showHint("");
                                holdPriceHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                            }
                        } else {
                            if (!(limitPrice >= handPrice + spacing)) {
                                showHint(getString(R.string.price_not_in_scope_hint));
                                holdPriceHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_red));
                                return false;
                            } else {
                                showHint("");
                                holdPriceHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                            }
                        }
                    } else {
                        showHint("");
                        holdPriceHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                    }
                    // An empty price fails here before any stop-loss or take-profit check is made.
                    if (StringUtils.isEmpty(limitInput.getContent())) return false;
                    double limitPrice = Double.parseDouble(limitInput.getContent());
                    if (StringUtils.isNotEmpty(holdDamageInput.getContent())) {
                        if (!(Double.parseDouble(holdDamageInput.getContent()) <= limitPrice - spacing)) {
                            showHint(getString(R.string.hold_damage_price_hint));
                            holdDamageHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_red));
                            return false;
                        } else {
                            showHint("");
                            holdDamageHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                        }
                    } else
                        showHint("");
                    if (StringUtils.isNotEmpty(holdProfitInput.getContent())) {
                        if (!(Double.parseDouble(holdProfitInput.getContent()) >= limitPrice + spacing)) {
                            showHint(getString(R.string.hold_profit_price_hint));
                            holdProfitHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_red));
                            return false;
                        } else {
                            showHint("");
                            holdProfitHintView.setTextColor(ContextCompat.getColor(getHostContext(), R.color.mt_text_gray));
                        }
                    } else
                        showHint("");
                }
            }
        } catch (NumberFormatException e) {
            // A malformed number in any field fails validation instead of crashing the watcher.
            e.printStackTrace();
            return false;
        }
        return true;
    }


    //按当前买卖方向的行情价设置限价输入框
    private void fillPriceFromQuote() {
        // Writes the raw BID or ASK with the product's digits and adds no spacing. It does nothing
        // until both a quote and digits are known.
        if (quote == null || productDetail == null) return;
        if (!StringUtils.isNotEmpty(productDetail.digits)) return;
        String tmpPrice = (isSell) ? quote.BID : quote.ASK;
        limitInput.initNumberInput(tmpPrice, productDetail.digits, false);
    }

    /**
     * 下单权限状态
     */
    public boolean tradeForbidden = false;

    private void lockSubmitButton() {
        if (tradeForbidden) {
            return;
        }
        submitButton.setBackgroundResource(R.drawable.selector_button_gray);
        submitButton.setEnabled(false);
    }

    /**
     * 获取下单权限
     */
    private void loadTradePermission() {
        // Without a login, no request is sent.
        if (!isLoggedIn()) {
            tradeForbidden = true;
            lockSubmitButton();
            return;
        }
        new ProtoRequest().request(new ProtoRequest.UserSimpleInfoParam(), new ProtoBase.ResponseCallback<UserSimpleInfoDao>() {
            @Override
            public void onSuccess(UserSimpleInfoDao userSimpleInfoDao) {
                if (userSimpleInfoDao != null && userSimpleInfoDao.result != null) {
                    try {
                        // "111" sets the flag and "100" clears it. Any other value keeps the
                        // current flag. If allowTrade is null, the resulting exception is caught
                        // and lockSubmitButton still runs.
                        if (userSimpleInfoDao.result.allowTrade.equals("111")) {
                            tradeForbidden = true;
                        } else if (userSimpleInfoDao.result.allowTrade.equals("100")) {
                            tradeForbidden = false;
                        }
                        lockSubmitButton();
                    } catch (Exception e) {
                        e.printStackTrace();
                        lockSubmitButton();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, UserSimpleInfoDao userSimpleInfoDao) {
                // On a failed request the flag is cleared before lockSubmitButton runs.
                tradeForbidden = false;
                lockSubmitButton();
            }
        });
    }

    private void bindViews(View baseView) {
        hintView = baseView.findViewById(R.id.hintTv);
        coinNameView = baseView.findViewById(R.id.coinNameTv);
        holdPriceHintView = baseView.findViewById(R.id.holdPriceHintTv);
        handNumHintView = baseView.findViewById(R.id.handNumHintTv);
        holdDamageHintView = baseView.findViewById(R.id.holdDamageHintTv);
        holdProfitHintView = baseView.findViewById(R.id.holdProfitHintTv);

        holdDpInput = baseView.findViewById(R.id.holdDPSiv);
        limitInput = baseView.findViewById(R.id.limitSiv);
        amountInput = baseView.findViewById(R.id.amountSiv);
        // Default lot size. setProductDetail later replaces it with the product's minTrade once a
        // detail is present.
        amountInput.setContent("0.1"); //默认手数
        holdDamageInput = baseView.findViewById(R.id.holdDamageSiv);
        holdProfitInput = baseView.findViewById(R.id.holdProfitSiv);
        submitButton = baseView.findViewById(R.id.submitBtn);
        holdLayout = baseView.findViewById(R.id.holdLl);
        sellLadderView = baseView.findViewById(R.id.sellLadderTv);
        buyLadderView = baseView.findViewById(R.id.buyLadderTv);
        kLineImage = baseView.findViewById(R.id.kLineIv);
        weekView = baseView.findViewById(R.id.weekTv);
        dayView = baseView.findViewById(R.id.dayTv);
        balanceView = baseView.findViewById(R.id.balanceTv);
        expireLayout = baseView.findViewById(R.id.expireLl);
        scrollAddView = baseView.findViewById(R.id.scrollView);
        // Registers both hold inputs with the scroll container, each with an offset of 4dp
        // converted to pixels plus 80.
        scrollAddView.addFocusEditText(holdDamageInput.getContentEt(), DisplayUtils.dp2px(getContext(), 4.0F) + 80);
        scrollAddView.addFocusEditText(holdProfitInput.getContentEt(), DisplayUtils.dp2px(getContext(), 4.0F) + 80);
        // Started from onCreateView, so the permission result can arrive before or after
        // onActivityCreated.
        loadTradePermission();
    }

    /**
     * Always closes the previous socket before opening a new one on the current channel. With
     * placeOrder true, loading is shown immediately and the order is sent again once the socket
     * opens.
     */
    private void connectWebSocket(final boolean placeOrder) {
        if (placeOrder) {
            showLoading();
        }
        String channel = getChannel();
        if (socket != null) socket.close();
        socket = SocketClient.connect(getActivity(), channel, new SocketCallback<SocketResponse>() {
            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
                LogUtil.d(TAG, "onFailure->" + error);
                // Failures are ignored while the fragment is inactive or hidden.
                // ExposureTracker.handleCode gets the first chance at the code, and the raw error
                // is toasted only when it returns false.
                if (!TradeMarketEntryOrderFragment.this.isActive || !isPageVisible()) return;
                if (!ExposureTracker.handleCode(getActivity(), code)) {
                    ToastUtils.show(getActivity(), error);
                }
                TradeMarketEntryOrderFragment.this.hideLoading();
            }

            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                LogUtil.d(TAG, "initWs onOpen->" + placeOrder);
                if (placeOrder) {
                    placeOrder();
                }
            }

            @Override
            public void onSuccess(SocketResponse entity) {
                super.onSuccess(entity);
                LogUtil.d(TAG, "onSuccess->" + new Gson().toJson(entity));
                TradeMarketEntryOrderFragment.this.hideLoading();
                // A code of "0" means success. The dialog reads the form at response time, so its
                // fields reflect the inputs as they are now. Any other code shows the server
                // message.
                if ("0".equals(entity.code)) {
                    OrderResultDialog resultDialog = new OrderResultDialog();
                    resultDialog.showResult(getActivity(), isEditMode, entity.orderNo + "",
                            productDetail.symbolName, (isLimit) ? getString(R.string.limit_price) : getString(R.string.stop_damage),
                            limitInput.getContent(), (isSell) ? getString(R.string.sell_out) : getString(R.string.buy_in),
                            amountInput.getContent(), holdDamageInput.getContent(), holdProfitInput.getContent(),
                            (isWeek) ? getString(R.string.the_week) : getString(R.string.the_day), new ClickCallback() {
                                @Override
                                public void onConfirm() {
                                    super.onConfirm();
                                    // Confirming opens the main tab screen with trade page
                                    // position 1.
                                    startActivity(new Intent(getActivity(), TabMainActivity.class).putExtra(Extras.TRADE_PAGE_POSITION, 1));
                                }
                            });
                } else {
                    ToastUtils.show(getActivity(), entity.msg);
                }
            }
        }, SocketResponse.class);
    }

    /**
     * 外部切换产品
     **/
    public void resetForSymbol(String symbol, String symbolShow) {
        if (!isAdded()) return;
        exchange = symbol;
        autoFillPrice = true;
        coinNameView.setText("" + symbolShow);
        quote = null;
        limitInput.setContent("");
        sellLadderView.setTextContent(getString(R.string.sell_out) + "  ");
        buyLadderView.setTextContent("  " + getString(R.string.buy_in));
        holdDamageInput.setContent("");
        holdProfitInput.setContent("");

        holdPriceHintView.setText("");
        holdDamageHintView.setText("");
        holdProfitHintView.setText("");
    }

    /**
     * 设置产品详情
     **/
    public void setProductDetail(ProductDetailWholeEntity productDetailWholeEntity) {
        LogUtil.d(TAG, "setProductDetailWholeEntity");
        // The detail is stored even when the fragment is not added, so later validation can use
        // it. Only the view updates are skipped.
        productDetail = productDetailWholeEntity;
        if (productDetail == null || !isAdded()) return;
        // Shows the lot range, for example minTrade 0.01 and maxTrade 50 appear as 0.01-50 between
        // the two labels.
        handNumHintView.setText(getString(R.string.single_deal_num_is) + productDetail.minTrade + "-"
                + productDetail.maxTrade + getString(R.string.hand));
        // The price is seeded from the product's bid or ask depending on the side. The amount is
        // seeded with minTrade and the tradeStep increment, and the hold inputs start empty with
        // the price digits.
        limitInput.initNumberInput((isSell) ? productDetail.bidPrice : productDetail.askPrice, productDetail.digits, false);
        amountInput.initNumberInput(productDetail.minTrade, productDetail.tradeStep, true);
        holdDamageInput.initNumberInput("", productDetail.digits, false);
        holdProfitInput.initNumberInput("", productDetail.digits, false);
    }

    /**
     * 单个产品行情信息
     **/
    private void onQuoteChanged(KLineEntity ksEntity) {
        if (ksEntity == null) return;
        // Quotes for other symbols are dropped, which is what lets the shared cache map and the
        // sticky events carry every symbol.
        if (ksEntity.SYMBOL == null || !ksEntity.SYMBOL.equals(exchange)) return;
        quote = ksEntity;
        sellLadderView.setTextContent(getString(R.string.sell_out) + "  " + ksEntity.BID);
        buyLadderView.setTextContent(ksEntity.ASK + "  " + getString(R.string.buy_in));
        // The raw price is filled whenever auto-fill is armed, even while hidden. The
        // spacing-adjusted value and the flag reset happen only in validatePrices, which runs
        // while the page is visible.
        if (autoFillPrice && !isEditMode) fillPriceFromQuote();
        if (!isPageVisible()) {
            LogUtil.e(TAG, "");
            return;
        }
        validatePrices();
    }

    private void showHint(String hint) {
        // An empty hint hides the view, so passing "" both clears and collapses it.
        hintView.setText("" + hint);
        hintView.setVisibility(StringUtils.isNotEmpty(hint) ? View.VISIBLE : View.GONE);
    }

    /**
     * If parsing fails, the numeric balance keeps its previous value, but the view still shows the
     * raw value formatted to two decimals.
     */
    private void setBalance(String balanceValue) {
        try {
            balance = Double.parseDouble(balanceValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        balanceView.setText(getString(R.string.balance_prefix) + getString(R.string.unit_all)
                + NumberFormatter.format(balanceValue, 2));
    }
}
