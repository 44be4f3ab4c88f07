package com.alpha.exmt.Base;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alpha.exmt.AppHost;
import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.main.core.widget.list.BaseViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class BaseListActivityTest extends AppTestBase {
    /** No screen of the first commit extends the base: a list of texts, the first row not selectable. */
    public static class Rows extends BaseListActivity<String> {
        int refreshes;
        String clicked;

        @Override
        public boolean isItemSelectable(int position) {
            return position > 0;
        }

        @Override
        public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(new TextView(parent.getContext())) {
                public void bindData(int position) {
                    ((TextView) itemView).setText(dataList.get(position));
                }

                public void onItemClick(View view, int position) {
                    clicked = dataList.get(position);
                }
            };
        }

        public void onRefresh() {
            refreshes++;
            dataList.add("row " + dataList.size());
            adapter.notifyDataSetChanged();
            recycler.finishRefresh();
        }

        public void onLoadMore() {
        }
    }

    private Rows open() {
        return (Rows) host.start(new Intent(app(), Rows.class));
    }

    @Test
    public void rowsComeFromDataListAndAPullRefreshesThem() {
        Rows list = open();
        list.dataList.addAll(Arrays.asList("row 0", "row 1"));
        list.adapter.notifyDataSetChanged();
        host.run(100);
        RecyclerView rows = list.recycler.contentView;
        assertEquals(Arrays.asList("row 0", "row 1"), AppHost.texts(rows));
        rows.getChildAt(0).performClick();
        assertNull(list.clicked);
        rows.getChildAt(1).performClick();
        assertEquals("row 1", list.clicked);

        View pull = list.recycler.getmSwipeRefreshLayout();
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        for (int[] m : moves) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, m[0], 100, m[1], 0));
        }
        host.run(1000);
        assertEquals(1, list.refreshes);
        assertEquals(Arrays.asList("row 0", "row 1", "row 2"), AppHost.texts(rows));
    }

    @Test
    public void emptyViewAndHintFollowTheirRules() {
        Rows list = open();
        TextView first = new TextView(list), second = new TextView(list);
        list.setEmptyView(true, first, false);
        list.setEmptyView(true, second, false);
        assertSame(first, list.emptyLayout.getChildAt(0));
        list.setEmptyView(true, second, true);
        assertSame(second, list.emptyLayout.getChildAt(0));
        assertEquals(1, list.emptyLayout.getChildCount());
        assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
        list.setEmptyView(false, null, false);
        assertEquals(View.GONE, list.emptyLayout.getVisibility());

        list.showHintView("", true);
        assertEquals(View.GONE, list.bottomHintView.getVisibility());
        list.showHintView("hint", true);
        assertEquals(View.VISIBLE, list.bottomHintView.getVisibility());
        list.showHintView("hint", false);
        assertEquals(View.GONE, list.bottomHintView.getVisibility());
    }

    private static void tap(String label) {
        Dialog board = ShadowDialog.getLatestDialog();
        for (String text : AppHost.texts(board.getWindow().getDecorView())) {
            if (text.equals(label)) {
                ViewGroup rows = (ViewGroup) board.findViewById(android.R.id.content);
                // the board's rows are the text views of its one list
                ViewGroup list = (ViewGroup) rows.getChildAt(0);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (((TextView) list.getChildAt(i)).getText().toString().equals(label)) list.getChildAt(i).performClick();
                }
            }
        }
    }

    @Test
    public void shareBoardCopiesTheLinkOrSharesThroughUmeng() {
        Rows list = open();
        list.showShareBoard();
        tap(list.getString(R.string.copy_link));
        assertEquals(list.getString(R.string.try_later), ShadowToast.getTextOfLatestToast());

        list.shareEntity.setJumpUrl(server.url() + "page/symbols");
        list.showShareBoard();
        tap(list.getString(R.string.copy_link));
        assertEquals(server.url() + "page/symbols", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals(list.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        list.showShareBoard();
        tap(list.getString(R.string.wechat));
        assertEquals(list.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
    }
}
