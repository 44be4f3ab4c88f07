/*
 * Backs an adapter-driven list of order book levels with its own copy of the entries, refreshed
 * through updateData, and binds each level's price and amount into recycled row views.
 */
package app.common.core.ui.trade.depth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alpha.exmt.R;
import com.alpha.exmt.dao.kline.depth.DepthEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one side of the order book: each row shows a level's price and amount in the given row
 * layout (ids depthPriceTv and depthAmountTv).
 */
public class DepthListAdapter extends BaseAdapter {

    /**
     * A private copy: later changes to the caller's list do not show until updateData is called.
     */
    private final List<DepthEntity> data = new ArrayList<>();
    private final Context context;
    private final int layoutId;

    public DepthListAdapter(List<DepthEntity> data, Context context, int layoutId) {
        if (data != null) this.data.addAll(data);
        this.context = context;
        this.layoutId = layoutId;
    }

    public void updateData(List<DepthEntity> newData) {
        data.clear();
        // A null list empties the rows rather than failing.
        if (newData != null) data.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DepthEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        DepthEntity entity = data.get(position);
        // The views are looked up on every bind; the row layout must contain both ids, or setText
        // throws.
        TextView priceTv = convertView.findViewById(R.id.depthPriceTv);
        TextView amountTv = convertView.findViewById(R.id.depthAmountTv);
        priceTv.setText(entity.price);
        amountTv.setText(entity.amount);
        return convertView;
    }
}
