/*
 * Drives KLineActivity opened from the first watchlist row, using helpers imported from
 * MarketSelectionListFragmentTest. The k field is the screen under test, and private fields are
 * read by reflection. The tests cover period switching and the saved scope, a long press showing
 * bar values, the indicator dialog, the rotation toggle, the depth popup for the current pair, the
 * favourite toggle, the ladder and title buttons, quote ticks, and how live bars merge into
 * history.
 */
package com.alpha.exmt.activity.kline;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.R;
import com.github.fujianlian.klinechart.KLineEntity;
import com.github.fujianlian.klinechart.formatter.ValueFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import app.common.core.ui.trade.depth.DepthListAdapter;
import app.common.core.util.SpUtil;
import app.trade.simplelist.MarketSelectionListFragment;

import static app.trade.simplelist.MarketSelectionListFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class KLineActivityTest extends AppTestBase {
    private MarketSelectionListFragment watchlist;
    private KLineActivity k;

    /**
     * A null account (the guest test) opens the watchlist without a login. The 2500 ms wait covers
     * the history request.
     */
    private void open(String account) throws Exception {
        watchlist = openWatchlist(host, account);
        row(watchlist, 0).performClick();
        k = (KLineActivity) host.run(2500);
    }

    /**
     * Reads a private field of the current k by name, and throws NoSuchFieldException if that name
     * is not declared.
     */
    private Object field(String name) throws Exception {
        Field f = KLineActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(k);
    }

    private List<KLineEntity> bars() throws Exception {
        return (List<KLineEntity>) field("klineList");
    }

    /**
     * Milliseconds between the last two bars, so the list needs at least two bars: 86400000 is one
     * day and 300000 is five minutes.
     */
    private long step() throws Exception {
        int n = bars().size();
        return Long.parseLong(bars().get(n - 1).TIMESTAMP) - Long.parseLong(bars().get(n - 2).TIMESTAMP);
    }

    /**
     * Reads the top bid price from the depth popup that was opened last.
     */
    private double depthBid() {
        ListView bids = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.depthPopupBidLv);
        return Double.parseDouble(((DepthListAdapter) bids.getAdapter()).getItem(0).price);
    }

    private String t(int id) {
        return text(k.getWindow().getDecorView(), id);
    }

    private View v(int id) {
        return k.findViewById(id);
    }

    /**
     * Both the down time and the event time are now. The touch lands at x = width - 1, y = 5, so
     * it hits the rightmost, newest bar.
     */
    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        v(R.id.kLineChartView).dispatchTouchEvent(MotionEvent.obtain(now, now, action, v(R.id.kLineChartView).getWidth() - 1, 5, 0));
    }

    /** Info, history by period kept in preferences, bar press, indicators, rotation, depth, favourite, buttons. */
    @Test
    public void klineScreen() throws Exception {
        open("k1");
        assertEquals("欧元美元", t(R.id.titleTv));
        assertEquals(86400000L, step());
        v(R.id.fiveMinuteTv).performClick();
        host.run(1500);
        assertEquals(300000L, step());
        v(R.id.selectionTv).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.typeWeekTv).performClick();
        host.run(1500);
        assertEquals("周K", t(R.id.selectionTv));
        // The week choice stores its scope in minutes: 7 × 24 × 60 = 10080.
        assertEquals("10080", SpUtil.get(k, "kline_time_scope", ""));

        // Holding for 1000 ms before releasing counts as a long press, which fills open2Tv with
        // the last bar's open.
        touch(MotionEvent.ACTION_DOWN);
        host.run(1000);
        touch(MotionEvent.ACTION_UP);
        assertEquals(ValueFormatter.formatDouble(bars().get(bars().size() - 1).OPEN), t(R.id.open2Tv));
        // Four alternating down and up events make two quick taps. The next lines expect these to
        // have opened the indicator dialog.
        for (int i = 0; i < 4; i++) touch(i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.childHideRb).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertFalse(SpUtil.get(k, "is_show_child_draw", true));

        // The rotation toggle shows weekHideTv, and back undoes the toggle rather than leaving the
        // screen.
        v(R.id.orientationTv).performClick();
        assertEquals(View.VISIBLE, v(R.id.weekHideTv).getVisibility());
        k.onBackPressed();
        assertEquals(View.GONE, v(R.id.weekHideTv).getVisibility());
        v(R.id.spreadDepthTv).performClick();
        host.run(1500);
        assertEquals(10, ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.depthPopupBidLv)).getCount());

        // After the toggle, a reload from the server puts USDJPY first, which shows the favourites
        // list stored on the server changed.
        v(R.id.collectIv).performClick();
        host.run(1500);
        watchlist.onRefresh(); // reloaded from the server
        host.run(1500);
        assertEquals("USDJPY", watchlist.dataList.get(0).symbol);
        assertEquals(true, field("tradeAllowed"));
        // next(view) comes from the imported helpers and yields the intent that clicking the view
        // starts.
        assertTrue(next(v(R.id.sellLadderTv)).getBooleanExtra("is_sell_mode", false));
        assertTrue(next(v(R.id.titleView)).getComponent().getClassName().endsWith("ConfigPageActivity"));
        assertTrue(next(v(R.id.rightIv)).getStringExtra("url").endsWith("symbol=EURUSD"));
        // another pair by a new intent: the depth popup opened again shows that pair
        assertTrue(depthBid() < 100);
        shadowOf(app()).getLatestPopupWindow().dismiss();
        k.onNewIntent(new Intent().putExtra("trade_exchange", "USDJPY"));
        v(R.id.spreadDepthTv).performClick();
        host.run(1500);
        assertTrue(depthBid() > 100);
    }

    /** A quote tick shows the spread in points, the ladder prices, the high and low and the time. */
    @Test
    public void quoteTicksOnKLine() throws Exception {
        open("k2");
        KLineEntity q = BaseApplication.kLineEntityMap.get("EURUSD");
        // The spread shown in points.
        assertEquals("12", t(R.id.distanceTv));
        assertEquals("卖出  " + q.BID, t(R.id.sellLadderTv));
        assertEquals(q.ASK + "  买入", t(R.id.buyLadderTv));
        assertTrue(Double.parseDouble(t(R.id.highTv)) >= Double.parseDouble(t(R.id.lowTv)));
        // The time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(t(R.id.timeTv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** Live bars: an earlier one is dropped, a later one appended, one of the last bar's time changes it; a guest's sell opens the login. */
    @Test
    public void liveBarRulesAndGuestTrade() throws Exception {
        open(null);
        List<KLineEntity> b = bars();
        int n = b.size();
        // With the last bar set far in the future, the next live bar is earlier: it is dropped,
        // the count stays n, and the marker close of -1 survives. Moving the stamp into the past
        // makes the next live bar later, so it is appended with a real close.
        b.get(n - 1).TIMESTAMP = "9999999999999";
        b.get(n - 1).CLOSE = -1;
        host.run(1000);
        assertEquals(n, b.size());
        assertEquals(-1f, b.get(n - 1).CLOSE, 0);
        b.get(n - 1).TIMESTAMP = "1000000000000";
        host.run(1500);
        assertEquals(n + 1, b.size());
        assertTrue(b.get(n).CLOSE > 0);
        // With dataCount at 0 the history reply for the new period is empty, so the list can only
        // be filled by live ticks.
        k.dataCount = 0; // a period without past bars: the history reply is empty
        v(R.id.oneHourTv).performClick();
        host.run(1500);
        assertFalse(b.isEmpty()); // live ticks start the list
        // A guest's sell opens a web page whose URL contains "login".
        assertTrue(next(v(R.id.sellLadderTv)).getStringExtra("url").contains("login"));
    }
}
