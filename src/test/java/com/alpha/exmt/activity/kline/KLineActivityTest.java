package com.alpha.exmt.activity.kline;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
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

import app.common.core.util.SpUtil;
import app.trade.simplelist.MarketSelectionListFragment;

import static app.trade.simplelist.MarketSelectionListFragmentTest.next;
import static app.trade.simplelist.MarketSelectionListFragmentTest.openWatchlist;
import static app.trade.simplelist.MarketSelectionListFragmentTest.row;
import static app.trade.simplelist.MarketSelectionListFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KLineActivityTest extends AppTestBase {
    private MarketSelectionListFragment watchlist;

    /** Opens the chart of EURUSD from the watchlist's first row. */
    private KLineActivity open(String account) throws Exception {
        watchlist = openWatchlist(host, account);
        row(watchlist, 0).performClick();
        return (KLineActivity) host.run(2500);
    }

    @SuppressWarnings("unchecked")
    static List<KLineEntity> bars(KLineActivity k) throws Exception {
        Field f = KLineActivity.class.getDeclaredField("klineList");
        f.setAccessible(true);
        return (List<KLineEntity>) f.get(k);
    }

    static long step(KLineActivity k) throws Exception {
        List<KLineEntity> b = bars(k);
        return Long.parseLong(b.get(b.size() - 1).TIMESTAMP) - Long.parseLong(b.get(b.size() - 2).TIMESTAMP);
    }

    void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    /** Job 3: info, history and periods kept in preferences, bar press, indicators, rotation, depth, favourite, buttons. */
    @Test
    public void klineScreen() throws Exception {
        KLineActivity k = open("k1");
        View root = k.getWindow().getDecorView();
        assertEquals("欧元美元", text(root, R.id.titleTv));
        assertEquals(86400000L, step(k));
        k.findViewById(R.id.fiveMinuteTv).performClick();
        host.run(1500);
        assertEquals(300000L, step(k));
        k.findViewById(R.id.selectionTv).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.typeWeekTv).performClick();
        host.run(1500);
        assertEquals("周K", text(root, R.id.selectionTv));
        assertEquals("10080", SpUtil.get(k, "kline_time_scope", ""));

        View chart = k.findViewById(R.id.kLineChartView);
        touch(chart, MotionEvent.ACTION_DOWN);
        host.run(1000);
        touch(chart, MotionEvent.ACTION_UP);
        List<KLineEntity> b = bars(k);
        assertEquals(ValueFormatter.formatDouble(b.get(b.size() - 1).OPEN), text(root, R.id.open2Tv));
        for (int i = 0; i < 4; i++) touch(chart, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.childHideRb).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(false, SpUtil.get(k, "is_show_child_draw", true));

        k.findViewById(R.id.orientationTv).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, k.getRequestedOrientation());
        assertEquals(View.VISIBLE, k.findViewById(R.id.weekHideTv).getVisibility());
        k.onBackPressed();
        k.findViewById(R.id.spreadDepthTv).performClick();
        host.run(1500);
        assertEquals(10, ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.depthPopupBidLv)).getCount());

        k.findViewById(R.id.collectIv).performClick();
        host.run(1500);
        assertEquals("USDJPY", watchlist.dataList.get(0).symbol);
        assertTrue(k.findViewById(R.id.sellLadderTv).isEnabled());
        assertTrue(next(k.findViewById(R.id.sellLadderTv)).getBooleanExtra("is_sell_mode", false));
        assertTrue(next(k.findViewById(R.id.titleView)).getComponent().getClassName().endsWith("ConfigPageActivity"));
        assertTrue(next(k.findViewById(R.id.rightIv)).getStringExtra("url").endsWith("symbol=EURUSD"));
    }

    /** Job 4: a quote tick shows the spread in points, the ladder prices, the high and low and the time. */
    @Test
    public void quoteTicksOnKLine() throws Exception {
        KLineActivity k = open("k2");
        View root = k.getWindow().getDecorView();
        KLineEntity q = BaseApplication.kLineEntityMap.get("EURUSD");
        assertEquals("12", text(root, R.id.distanceTv));
        assertEquals("卖出  " + q.BID, text(root, R.id.sellLadderTv));
        assertEquals(q.ASK + "  买入", text(root, R.id.buyLadderTv));
        assertTrue(Double.parseDouble(text(root, R.id.highTv)) >= Double.parseDouble(text(root, R.id.lowTv)));
        assertTrue(text(root, R.id.timeTv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** Live bars: an earlier one is dropped, a later one appended, one of the last bar's time changes it; a guest's sell goes to the login. */
    @Test
    public void liveBarRulesAndGuestTrade() throws Exception {
        KLineActivity k = open(null);
        List<KLineEntity> b = bars(k);
        int n = b.size();
        b.get(n - 1).TIMESTAMP = "9999999999999";
        b.get(n - 1).CLOSE = -1;
        host.run(1000);
        assertEquals(n, b.size());
        assertEquals(-1f, b.get(n - 1).CLOSE, 0);
        b.get(n - 1).TIMESTAMP = "1000000000000";
        host.run(1500);
        assertEquals(n + 1, b.size());
        assertTrue(b.get(n).CLOSE > 0);
        assertTrue(next(k.findViewById(R.id.sellLadderTv)).getStringExtra("url").contains("login"));
    }
}
