/*
 * Static state shared by the socket listeners and the screens. Parsed ticks go into
 * BaseApplication.kLineEntityMap and onto EventBus. Account messages update
 * TradeMarketPriceFragment.floatingProfit and post ChiCangChangedEvent, and a 402 code clears the
 * session. Page exposure is de-duplicated by a set of page names, which reset clears each time the
 * watchlist is shown. As a result, each other quotes page is reported at most once between two
 * watchlist visits.
 */
package app.config.net.ws;

import android.app.Activity;

import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.github.fujianlian.klinechart.KLineEntity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.common.core.util.DialogUtil;
import app.common.core.util.LogUtil;
import app.common.core.util.StringUtils;
import app.config.util.track.PageTracker;
import app.config.util.track.TrackEvent;
import app.constants.ApiConstants;
import app.core.main.data.market.event.ChiCangChangedEvent;
import app.trade.marketprice.TradeMarketPriceFragment;
import lib.core.common.net.session.SessionHelper;

/**
 * The hub between the sockets and the screens: turns quote ticks and account messages into events,
 * keeps the product selected in the trade tab, handles a lost login, and reports each quotes page's
 * exposure once per visit of the watchlist.
 */
public class ExposureTracker {
    public static final String TAG = "ExposureTracker";

    private static ProductDetailEntity selectedProduct;
    /**
     * Names already reported during the current watchlist visit. Set.add returning false is what
     * suppresses repeats.
     */
    private static final Set<String> exposedPages = new HashSet<>();

    /** A quote tick (KLineEntity JSON): kept in BaseApplication.kLineEntityMap and posted sticky. */
    public static void onMarketMessage(String text) {
        KLineEntity entity;
        try {
            // Malformed JSON is logged and dropped rather than reaching subscribers.
            entity = new Gson().fromJson(text, KLineEntity.class);
        } catch (Exception e) {
            LogUtil.w(TAG, "onMarketMessage not a tick: " + text);
            return;
        }
        // Empty text parses to null, and a tick without SYMBOL cannot be keyed, so both are
        // ignored.
        if (entity == null || StringUtils.isEmpty(entity.SYMBOL)) {
            return;
        }
        // The map holds only the newest tick for each symbol.
        BaseApplication.kLineEntityMap.put(entity.SYMBOL, entity);
        // Posted sticky, so a subscriber that registers later still receives it. EventBus keeps
        // one sticky event per class, so that is the latest tick of any symbol.
        EventBus.getDefault().postSticky(entity);
    }

    /** A change of the account ({floatingProfit, ...}): sets the trade tab's floating profit and posts ChiCangChangedEvent. */
    public static void onPersonMessage(String text) {
        PersonMessage message;
        try {
            message = new Gson().fromJson(text, PersonMessage.class);
        } catch (Exception e) {
            LogUtil.w(TAG, "onPersonMessage not an account message: " + text);
            return;
        }
        if (message == null) {
            return;
        }
        // A missing or unparsable floatingProfit keeps the previous value; the event below is
        // posted either way.
        if (StringUtils.isNotEmpty(message.floatingProfit)) {
            try {
                TradeMarketPriceFragment.floatingProfit = Double.parseDouble(message.floatingProfit);
            } catch (NumberFormatException e) {
                LogUtil.w(TAG, "floatingProfit " + message.floatingProfit);
            }
        }
        EventBus.getDefault().post(new ChiCangChangedEvent());
    }

    public static ProductDetailEntity getSelectedProduct() {
        return selectedProduct;
    }

    /** The trade tab's products page sets the product the entry button opens. */
    public static void setSelectedProduct(ProductDetailEntity product) {
        selectedProduct = product;
    }

    /** The position of the entity's symbol in the list, or -1. */
    public static int indexOf(List<? extends ProductDetailEntity> list, ProductDetailEntity entity) {
        if (list == null || entity == null || entity.symbol == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            // Matches by symbol rather than identity, so an entity from a freshly loaded list
            // still finds its row. Null rows are skipped.
            if (list.get(i) != null && entity.symbol.equals(list.get(i).symbol)) {
                return i;
            }
        }
        return -1;
    }

    /** A lost login (402) ends the session and asks to log in; true when the code was handled. */
    public static boolean handleCode(Activity activity, int code) {
        if (code != ApiConstants.CODE_402) {
            return false;
        }
        // The session is cleared even when no activity is available to show the login dialog.
        SessionHelper.clear();
        if (activity != null) {
            DialogUtil.showLoginDialog(activity);
        }
        return true;
    }

    /** The watchlist is shown: a new visit, the other quotes pages report again. */
    public static void reset() {
        // The set is cleared first, so "selection" itself is reported again on every visit.
        exposedPages.clear();
        expose("selection");
    }

    /** A symbol list page is shown. */
    public static void trackExposure() {
        expose("coin_list");
    }

    /** The trade tab is shown. */
    public static void onTradePageVisible() {
        expose("trade");
    }

    private static void expose(String page) {
        if (exposedPages.add(page)) {
            PageTracker.trackPage(TrackEvent.PAGE_PREFIX + page);
        }
    }

    /** The personal socket's message: what changed in the account, with its floating profit. */
    static class PersonMessage {
        String floatingProfit;
    }
}
