/*
 * Base row holder of the app's RecyclerView lists; subclasses fill the row's views in bindData and
 * react to taps in onItemClick, both keyed by position.
 */
package app.main.core.widget.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one row of the app's lists: it fills its views for a position and handles a tap.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(int position);

    public abstract void onItemClick(View view, int position);
}
