// Stand-in for the KChartView K-line chart library (not served by any registry): DataHelper.
package com.github.fujianlian.klinechart;

import java.util.List;

/** Computes the chart's indicators over a series of bars, oldest first. */
public class DataHelper
{
    /** Fills MA 5/10/30, BOLL, MACD, KDJ, RSI and WR of every bar; the first bars use the bars there are. */
    public static void calculate(List<KLineEntity> list)
    {
        // The library's DataHelper also fills each bar's 5- and 10-bar volume averages, but this
        // stub computes no volume averages.
        float ema12 = 0, ema26 = 0, dea = 0, k = 50, d = 50, gain = 0, loss = 0;
        for (int i = 0; i < list.size(); i++)
        {
            KLineEntity bar = list.get(i);
            float close = bar.CLOSE;
            bar.MA5Price = average(list, i, 5);
            bar.MA10Price = average(list, i, 10);
            bar.MA30Price = average(list, i, 30);

            float mb = average(list, i, 20);
            float sum = 0;
            int from = Math.max(0, i - 19);
            for (int n = from; n <= i; n++)
            {
                float diff = list.get(n).CLOSE - mb;
                sum += diff * diff;
            }
            float sd = (float) Math.sqrt(sum / (i - from + 1));
            bar.mb = mb;
            bar.up = mb + 2 * sd;
            bar.dn = mb - 2 * sd;

            ema12 = i == 0 ? close : ema12 * 11 / 13 + close * 2 / 13;
            ema26 = i == 0 ? close : ema26 * 25 / 27 + close * 2 / 27;
            float dif = ema12 - ema26;
            dea = i == 0 ? dif : dea * 8 / 10 + dif * 2 / 10;
            bar.dif = dif;
            bar.dea = dea;
            bar.macd = (dif - dea) * 2;

            float high = highest(list, i, 9);
            float low = lowest(list, i, 9);
            float rsv = high == low ? 50 : (close - low) / (high - low) * 100;
            k = k * 2 / 3 + rsv / 3;
            d = d * 2 / 3 + k / 3;
            bar.k = k;
            bar.d = d;
            bar.j = 3 * k - 2 * d;

            if (i > 0)
            {
                float change = close - list.get(i - 1).CLOSE;
                gain = (gain * 13 + Math.max(change, 0)) / 14;
                loss = (loss * 13 + Math.max(-change, 0)) / 14;
            }
            bar.rsi = gain + loss == 0 ? 50 : gain / (gain + loss) * 100;

            float high14 = highest(list, i, 14);
            float low14 = lowest(list, i, 14);
            bar.r = high14 == low14 ? 50 : (high14 - close) / (high14 - low14) * 100;
        }
    }

    private static float average(List<KLineEntity> list, int i, int period)
    {
        int from = Math.max(0, i - period + 1);
        float sum = 0;
        for (int n = from; n <= i; n++)
        {
            sum += list.get(n).CLOSE;
        }
        return sum / (i - from + 1);
    }

    private static float highest(List<KLineEntity> list, int i, int period)
    {
        float max = list.get(i).HIGH;
        for (int n = Math.max(0, i - period + 1); n <= i; n++)
        {
            max = Math.max(max, list.get(n).HIGH);
        }
        return max;
    }

    private static float lowest(List<KLineEntity> list, int i, int period)
    {
        float min = list.get(i).LOW;
        for (int n = Math.max(0, i - period + 1); n <= i; n++)
        {
            min = Math.min(min, list.get(n).LOW);
        }
        return min;
    }
}
