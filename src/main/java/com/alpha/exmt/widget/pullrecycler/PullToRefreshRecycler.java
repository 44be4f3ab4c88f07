/*
 * Puts a RecyclerView inside a SwipeRefreshLayout inside this FrameLayout, and sends two gestures
 * to one OnRefreshListener: a pull calls onRefresh, and a downward scroll that reaches the bottom
 * calls onLoadMore. The caller ends each request with finishRefresh or finishLoadMore. Until
 * finishLoadMore runs, the loadingMore flag blocks further page requests. Layout manager,
 * decorations and adapter pass straight through to the inner RecyclerView.
 */
package com.alpha.exmt.widget.pullrecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.widget.recycler.BaseListAdapter;
import app.main.core.widget.list.layout.BaseLayoutManager;

/**
 * A list with pull to refresh and load more: a SwipeRefreshLayout holding a RecyclerView that
 * shows a BaseListAdapter.
 */
public class PullToRefreshRecycler extends FrameLayout {
    /**
     * The RecyclerView showing the rows.
     */
    public RecyclerView contentView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OnRefreshListener listener;
    /**
     * When false, no onLoadMore request is made (for example after the last page); it does not
     * reset loadingMore.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Set when a page request goes out and cleared only by finishLoadMore; while true, reaching
     * the bottom again asks for nothing.
     */
    private boolean loadingMore = false;

    public PullToRefreshRecycler(Context context) {
        this(context, null);
    }

    public PullToRefreshRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        contentView = new RecyclerView(context);
        // The RecyclerView is the layout's only child, so SwipeRefreshLayout can check whether the
        // list is at the top before it starts a pull.
        swipeRefreshLayout.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no listener nobody would ever call finishRefresh, so the spinner is stopped
                // at once instead of spinning forever.
                if (listener != null) {
                    listener.onRefresh();
                } else {
                    finishRefresh();
                }
            }
        });
        // Scrolling down to the last row asks the listener for the next page, once until
        // finishLoadMore.
        contentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Layout passes report dy 0, so only a real downward scroll counts.
                // canScrollVertically(1) is false once the last row touches the bottom edge.
                if (dy > 0 && loadMoreEnabled && !loadingMore && listener != null
                        && !recyclerView.canScrollVertically(1)) {
                    // Set before the call, and it stays true even if the load fails, so every
                    // onLoadMore must end with finishLoadMore or paging stops for good.
                    loadingMore = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setLayoutManager(BaseLayoutManager layoutManager) {
        contentView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        contentView.addItemDecoration(decoration);
    }

    /**
     * The RecyclerView gets the RecyclerView.Adapter that the BaseListAdapter supplies, not the
     * BaseListAdapter itself.
     */
    public void setAdapter(BaseListAdapter adapter) {
        contentView.setAdapter(adapter.getRecyclerAdapter());
    }

    public SwipeRefreshLayout getmSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Ends the refresh animation of a pull.
     */
    public void finishRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Ends a load of the next page, so that reaching the end can load again.
     */
    public void finishLoadMore() {
        loadingMore = false;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * Receives the pull to refresh and the request for the next page.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
