// Stand-in for the KChartView K-line chart library (not served by any registry): SettingConfigListener.
package com.github.fujianlian.klinechart;

import com.github.fujianlian.klinechart.draw.MainMapStatus;

/** Hears a tap on the chart's main area or its child indicator area (to change their settings). */
public interface SettingConfigListener
{
    /** value: the child indicator shown ("MACD", "KDJ", "RSI" or "WR"). */
    void onChildDrawSettingConfigChanged(String value);

    void onMainDrawSettingConfigChanged(MainMapStatus value);
}
