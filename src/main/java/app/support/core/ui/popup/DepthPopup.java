/*
 * Shows a bottom popup with one symbol's order book, streamed over a WebSocket while visible. show
 * opens the socket, created on first use and reconnected later; the listener subscribes once the
 * connection opens, parses each binary frame into DepthDataDao and passes it to showDepth, which
 * drops other symbols and refreshes the bid and ask adapters. Dismissing disconnects.
 */
package app.support.core.ui.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alpha.exmt.R;
import com.alpha.exmt.dao.kline.depth.DepthDataDao;
import com.alpha.exmt.dao.kline.depth.DepthDataHelper;
import com.google.gson.Gson;

import org.json.JSONObject;

import app.callback.ClickCallback;
import app.common.core.ui.trade.depth.DepthListAdapter;
import app.common.core.util.LogUtil;
import app.config.net.ws.LifecycleHelper;
import app.config.net.ws.WsFactory;
import app.constants.SocketUrls;
import app.config.net.ws.listener.WsEventListener;
import okhttp3.Response;
import okio.ByteString;

/**
 * The K-line screen's depth popup: while shown it follows the order book of its symbol over the
 * order-book socket (bids left, asks right); the callback's onShow runs once it is up.
 */
public class DepthPopup {

    private static final String TAG = "DepthPopup";
    private final Activity activity;
    private final View anchor;
    private final String tradeExchange;
    private final ClickCallback callback;
    private final PopupWindow popupWindow;
    private final DepthListAdapter bidAdapter;
    private final DepthListAdapter askAdapter;
    /**
     * Null until the first show; afterwards the same helper is reconnected instead of replaced.
     */
    private LifecycleHelper socket;

    public DepthPopup(Activity activity, View anchor, String tradeExchange, ClickCallback callback) {
        this.activity = activity;
        this.anchor = anchor;
        // Null becomes "" so the comparison in showDepth never calls toUpperCase on null.
        this.tradeExchange = tradeExchange == null ? "" : tradeExchange;
        this.callback = callback;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_depth, null);
        bidAdapter = new DepthListAdapter(null, activity, R.layout.listview_item_depth_left);
        askAdapter = new DepthListAdapter(null, activity, R.layout.listview_item_depth_right);
        ((ListView) contentView.findViewById(R.id.depthPopupBidLv)).setAdapter(bidAdapter);
        ((ListView) contentView.findViewById(R.id.depthPopupAskLv)).setAdapter(askAdapter);
        // Focusable, so it takes touches and the back key while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is what lets outside touches dismiss a PopupWindow on older
        // platforms; the zero colour keeps it invisible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal, outside taps included, closes the socket so no frames arrive
                // while hidden.
                if (socket != null) socket.disconnect();
            }
        });
    }

    public void show() {
        // A popup already showing is left alone, so connect is not repeated; a finishing
        // activity's window cannot host it.
        if (popupWindow.isShowing() || activity.isFinishing()) return;
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        if (socket == null) {
            socket = WsFactory.connect(activity, SocketUrls.ORDER_BOOK_URL, new DepthListener());
        } else {
            socket.connect();
        }
        // onShow runs once the popup is up and the connection started, not after the first data.
        if (callback != null) callback.onShow();
    }

    private void subscribe() {
        try {
            JSONObject request = new JSONObject();
            // The body is {"SYMBOL": tradeExchange}; it is sent from onOpen, so every reconnect
            // subscribes again.
            request.put("SYMBOL", tradeExchange);
            if (socket != null) socket.send(request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDepth(DepthDataDao data) {
        if (data == null || data.symbol == null) return;
        // the same symbol match as DepthFragment: "btc/usdt" matches "btcusdt"
        String symbol = data.symbol.replaceAll("/", "").toUpperCase();
        if (!tradeExchange.toUpperCase().equals(symbol)) return;
        // Each side refreshes only when present, so a frame with only asks leaves the shown bids
        // in place; the true and false flags separate bids from asks.
        if (data.bids != null) bidAdapter.updateData(DepthDataHelper.formatDepthData(data.bids, true));
        if (data.asks != null) askAdapter.updateData(DepthDataHelper.formatDepthData(data.asks, false));
    }

    private class DepthListener extends WsEventListener {
        @Override
        public void onOpen(Response response) {
            super.onOpen(response);
            subscribe();
        }

        @Override
        public void onBytesMessage(ByteString bytes) {
            super.onBytesMessage(bytes);
            try {
                // A new Gson per frame; a frame that does not parse into DepthDataDao is logged
                // and dropped.
                showDepth(new Gson().fromJson(bytes.utf8(), DepthDataDao.class));
            } catch (Exception e) {
                LogUtil.e(TAG, "depth frame not parsed: " + e.getMessage());
            }
        }
    }
}
