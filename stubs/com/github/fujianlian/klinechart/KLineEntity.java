// Stand-in for the KChartView K-line chart library (not served by any registry): KLineEntity.
package com.github.fujianlian.klinechart;

/**
 * A quote tick or a K-line bar as the server sends it, with the indicator values that DataHelper
 * computes for the chart.
 */
public class KLineEntity
{
    public String SYMBOL;

    public String BID;

    public String ASK;

    public String LASTPRICE;

    /** Bar or tick time: epoch milliseconds (or seconds), in a fixed-width form. */
    public String TIMESTAMP;

    public float OPEN;

    public float HIGH;

    public float LOW;

    public float CLOSE;

    public float VOLUME;

    public float MA5Price;

    public float MA10Price;

    public float MA30Price;

    /** Bollinger bands (20, 2): upper, middle, lower. */
    public float up;

    public float mb;

    public float dn;

    /** MACD (12, 26, 9). */
    public float dif;

    public float dea;

    public float macd;

    /** KDJ (9, 3, 3). */
    public float k;

    public float d;

    public float j;

    /** RSI (14). */
    public float rsi;

    /** Williams %R (14), 0 at the period's high and 100 at its low. */
    public float r;

    public float getLowPrice()
    {
        return LOW;
    }

    public float getHighPrice()
    {
        return HIGH;
    }
}
