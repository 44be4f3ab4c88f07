// Stand-in for the KChartView K-line chart library (not served by any registry): DateFormatter.
package com.github.fujianlian.klinechart.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats a bar's time for the chart's time axis as "MM-dd HH:mm". */
public class DateFormatter
{
    /** timestamp: epoch milliseconds, or seconds when it has 10 digits or fewer; other text comes back unchanged. */
    public String format(String timestamp)
    {
        try
        {
            long time = Long.parseLong(timestamp.trim());
            if (time < 100000000000L)
            {
                time *= 1000;
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        }
        catch (RuntimeException e)
        {
            return timestamp;
        }
    }
}
