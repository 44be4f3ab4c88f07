/*
 * Subclasses supply the holders, the count and the row types. getRecyclerAdapter lazily builds one
 * RecyclerView.Adapter that forwards creation, counting and typing back here, binds through the
 * holder's bindData and routes taps to onItemClick. Every notify method goes to that same adapter,
 * creating it on first use.
 */
package app.config.widget.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.main.core.widget.list.BaseViewHolder;

/**
 * The app's list contract: it creates the holders and tells the count, the row types and which
 * rows can be tapped. PullToRefreshRecycler shows it through the RecyclerView adapter it bridges
 * to, and the notify calls refresh that RecyclerView.
 */
public abstract class BaseListAdapter {
    /**
     * Created once on the first request and then reused, so every notify reaches the adapter the
     * list actually shows.
     */
    private RecyclerView.Adapter<BaseViewHolder> recyclerAdapter;

    public abstract BaseViewHolder createViewHolder(ViewGroup parent, int viewType);

    public abstract int getItemCount();

    /**
     * The default of 0 gives every row the same type. Override this together with createViewHolder
     * to use different layouts.
     */
    public int getItemType(int position) {
        return 0;
    }

    /**
     * Whether a tap on the row reaches its holder's onItemClick.
     */
    public boolean isItemSelectable(int position) {
        return true;
    }

    /**
     * The RecyclerView adapter that shows this list: binding calls the holder's bindData, a tap on
     * a selectable row its onItemClick.
     */
    public RecyclerView.Adapter<BaseViewHolder> getRecyclerAdapter() {
        if (recyclerAdapter == null) {
            recyclerAdapter = new RecyclerView.Adapter<BaseViewHolder>() {
                @NonNull
                @Override
                public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return BaseListAdapter.this.createViewHolder(parent, viewType);
                }

                @Override
                public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
                    holder.bindData(position);
                    // Checked on every bind because holders are recycled. A holder reused for a
                    // non-selectable row must drop the listener it got for a selectable one.
                    if (isItemSelectable(position)) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at tap time, not captured at bind, because
                                // inserts or removals since binding may have moved the row.
                                // NO_POSITION means the row is being removed or not yet laid out,
                                // and the tap is ignored.
                                int current = holder.getAdapterPosition();
                                if (current != RecyclerView.NO_POSITION) {
                                    holder.onItemClick(v, current);
                                }
                            }
                        });
                    } else {
                        holder.itemView.setOnClickListener(null);
                        // setOnClickListener makes the view clickable even when given null, so
                        // clickable is cleared afterwards to stop taps and press feedback.
                        holder.itemView.setClickable(false);
                    }
                }

                @Override
                public int getItemCount() {
                    return BaseListAdapter.this.getItemCount();
                }

                @Override
                public int getItemViewType(int position) {
                    return getItemType(position);
                }
            };
        }
        return recyclerAdapter;
    }

    public void notifyDataSetChanged() {
        getRecyclerAdapter().notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        getRecyclerAdapter().notifyItemChanged(position);
    }

    /**
     * Rebinds one row.
     */
    public void notifyItem(int position) {
        // This is another name for notifyItemChanged.
        notifyItemChanged(position);
    }

    public void notifyItemRemoved(int position) {
        getRecyclerAdapter().notifyItemRemoved(position);
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        getRecyclerAdapter().notifyItemRangeChanged(positionStart, itemCount);
    }
}
