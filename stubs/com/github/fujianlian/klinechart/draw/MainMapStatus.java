// Stand-in for the KChartView K-line chart library (not served by any registry): MainMapStatus.
package com.github.fujianlian.klinechart.draw;

/** The indicator drawn over the candles: moving averages (5, 10, 30), Bollinger bands, or none. */
public enum MainMapStatus
{
    MA, BOLL, NONE
}
