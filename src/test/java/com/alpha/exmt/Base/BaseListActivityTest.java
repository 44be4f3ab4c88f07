/*
 * Exercises BaseListActivity through a small subclass of text rows. Item clicks respect
 * isItemSelectable, a pull gesture ends in onRefresh, and setEmptyView keeps or replaces its view
 * depending on its last argument. The hint and progress views follow their setters. A second test
 * opens the share board and checks the copy-link and share choices with and without a link.
 */
package com.alpha.exmt.Base;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.*;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import app.main.core.widget.list.BaseViewHolder;

import static com.alpha.exmt.AppHost.texts;
import static org.junit.Assert.*;

public class BaseListActivityTest extends AppTestBase {
    /** No screen of the app extends the base: text rows, the first not selectable. */
    public static class Rows extends BaseListActivity<String> {
        String clicked;

        public boolean isItemSelectable(int position) {
            return position > 0;
        }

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
            dataList.add("row " + dataList.size());
            adapter.notifyDataSetChanged();
        }

        public void onLoadMore() {}
    }

    @Test
    public void rowsFromDataListPullRefreshesEmptyViewAndHint() throws Exception {
        Rows list = (Rows) host.start(new Intent(app(), Rows.class));
        list.dataList.addAll(List.of("row 0", "row 1"));
        list.adapter.notifyDataSetChanged();
        host.run(100);
        ViewGroup rows = list.recycler.contentView;
        // Row 1 is clicked before row 0. clicked stays row 1 because row 0 is not selectable.
        rows.getChildAt(1).performClick();
        rows.getChildAt(0).performClick();
        assertEquals("row 1", list.clicked);

        SwipeRefreshLayout pull = list.recycler.getmSwipeRefreshLayout();
        // Each pair is a MotionEvent action and a y at x 100: 0 is down at 10, 2 moves to 600, and
        // 1 is up. The resulting 590-pixel drag starts a refresh.
        for (int[] m : new int[][]{{0, 10}, {2, 60}, {2, 300}, {2, 600}, {1, 600}}) { // down, moves, up
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 100, m[1], 0));
        }
        assertTrue(pull.isRefreshing());
        // Robolectric draws no frames: end the spinner's animation (it calls the listener) by hand
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(pull)).onAnimationEnd(null);
        host.run(100);
        // The refresh added row 2 after the two rows set earlier.
        assertEquals(List.of("row 0", "row 1", "row 2"), texts(rows));

        TextView first = new TextView(list), second = new TextView(list);
        // With false, the view already set is kept, so the second view does not replace the first;
        // with true it does.
        list.setEmptyView(true, first, false);
        list.setEmptyView(true, second, false);
        assertSame(first, list.emptyLayout.getChildAt(0));
        list.setEmptyView(true, second, true);
        assertSame(second, list.emptyLayout.getChildAt(0));
        // An empty hint hides the bottom hint view.
        list.showHintView("", true);
        assertEquals(View.GONE, list.bottomHintView.getVisibility());
        list.setProgressVisible(true);
        assertEquals(View.VISIBLE, list.progressView.getVisibility());
    }

    /**
     * Clicks every touchable in the latest dialog whose text equals the label. Every touchable
     * there is cast to TextView.
     */
    private static void tap(int label) {
        for (View row : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
            if (((TextView) row).getText().equals(app().getString(label))) row.performClick();
        }
    }

    @Test
    public void shareBoardCopiesLinkOrShares() {
        Rows list = (Rows) host.start(new Intent(app(), Rows.class));
        // Without a jump url, copying shows the try-later toast instead of filling the clipboard.
        list.showShareBoard();
        tap(R.string.copy_link);
        assertEquals(app().getString(R.string.try_later), ShadowToast.getTextOfLatestToast());
        // With the stub server's url as the link, copying puts that url on the clipboard.
        list.shareEntity.setJumpUrl(server.url());
        list.showShareBoard();
        tap(R.string.copy_link);
        assertEquals(server.url(), app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        list.showShareBoard();
        // This share choice ends in the share-fail toast here.
        tap(R.string.wechat);
        assertEquals(app().getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
    }
}
