/*
 * Builds a pull-to-refresh recycler in onCreateView and backs it with an inner adapter that hands
 * count, row type and holder creation back to this fragment. Subclasses therefore only fill
 * dataList and supply holders. A pull calls onPageRefresh, the same hook the lazy base runs on
 * every show, and load-more is ended at once. The itemAnimatorDisabled flag has to be set before
 * onCreateView, because it is read only there.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alpha.exmt.widget.pullrecycler.PullToRefreshRecycler;
import com.alpha.exmt.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.widget.recycler.BaseListAdapter;
import app.main.core.widget.list.BaseViewHolder;
import app.main.core.widget.list.layout.BaseLayoutManager;

/**
 * A lazy fragment showing dataList in a pull-to-refresh list. Subclasses create the view holders;
 * the adapter reads the count and row types back from this fragment.
 */
public abstract class BaseListFragment<T> extends BaseLazyFragment implements PullToRefreshRecycler.OnRefreshListener {
    /**
     * Copy-on-write, since quote handlers walk the rows on background threads.
     */
    public List<T> dataList = new CopyOnWriteArrayList<>();
    public BaseListAdapter adapter;
    public PullToRefreshRecycler pullRefreshRecycler;
    /**
     * Set in onCreate to turn off the row change animations.
     */
    public boolean itemAnimatorDisabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullRefreshRecycler = new PullToRefreshRecycler(getActivity());
        pullRefreshRecycler.setOnRefreshListener(this);
        // The layout manager comes from createLayoutManager, so a subclass changes the arrangement
        // by overriding that method.
        pullRefreshRecycler.setLayoutManager(createLayoutManager());
        if (itemAnimatorDisabled) {
            // Setting the animator to null removes it entirely, so changed rows redraw in place
            // instead of animating.
            pullRefreshRecycler.contentView.setItemAnimator(null);
        }
        // A new adapter and a new recycler are made on every view creation, and the fields hold
        // only the current ones. The adapter reads dataList through the fragment each time it
        // asks, so the list is never copied.
        adapter = new ListAdapter();
        pullRefreshRecycler.setAdapter(adapter);
        return pullRefreshRecycler;
    }

    public abstract BaseViewHolder createViewHolder(ViewGroup parent, int viewType);

    public int getItemCount() {
        // The null check returns 0 when a subclass has set dataList to null, so the list shows
        // empty instead of failing.
        return dataList != null ? dataList.size() : 0;
    }

    public int getItemViewType(int position) {
        // Every row is type 0 unless a subclass overrides this; the value returned here reaches
        // createViewHolder as viewType.
        return 0;
    }

    public BaseLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getActivity());
    }

    /**
     * A pull reloads the page as showing it does.
     */
    @Override
    public void onRefresh() {
        onPageRefresh();
        // finishRefresh runs as soon as onPageRefresh returns, so the refresh indicator stops even
        // when the refresh only starts asynchronous work.
        pullRefreshRecycler.finishRefresh();
    }

    /**
     * The list has a single page, so reaching its end loads nothing.
     */
    @Override
    public void onLoadMore() {
        pullRefreshRecycler.finishLoadMore();
    }

    /**
     * Reads rows, count and types from the fragment.
     */
    public class ListAdapter extends BaseListAdapter {
        @Override
        public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
            return BaseListFragment.this.createViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return BaseListFragment.this.getItemCount();
        }

        @Override
        public int getItemType(int position) {
            return getItemViewType(position);
        }
    }
}
