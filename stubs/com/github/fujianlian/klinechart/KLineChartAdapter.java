// Stand-in for the KChartView K-line chart library (not served by any registry): KLineChartAdapter.
package com.github.fujianlian.klinechart;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/** Holds the chart's bars (oldest first) and tells the chart when they change. */
public class KLineChartAdapter
{
    private final List<KLineEntity> datas = new ArrayList<>();

    private final DataSetObservable observable = new DataSetObservable();

    /** Takes the whole series as the chart's data, so that an index of the chart is an index of this list. */
    public void addFooterData(List<KLineEntity> data)
    {
        if (data != null && !data.isEmpty())
        {
            datas.clear();
            datas.addAll(data);
        }
    }

    public void notifyDataSetChanged()
    {
        observable.notifyChanged();
    }

    public int getCount()
    {
        return datas.size();
    }

    public KLineEntity getItem(int position)
    {
        return datas.get(position);
    }

    void registerDataSetObserver(DataSetObserver observer)
    {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer)
    {
        observable.unregisterObserver(observer);
    }
}
