// Stand-in for the KChartView K-line chart library (not served by any registry): ValueFormatter.
package com.github.fujianlian.klinechart.formatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/** Formats prices with one decimal pattern shared by every caller. */
public class ValueFormatter
{
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /** pattern: a DecimalFormat pattern such as "0.00000". */
    public static synchronized void setDecimalFormat(String pattern)
    {
        decimalFormat = new DecimalFormat(pattern);
    }

    public static synchronized String formatDouble(double value)
    {
        return decimalFormat.format(value);
    }

    /** A price given as text; text that is no number comes back unchanged. */
    public static String format(String value)
    {
        try
        {
            return formatDouble(new BigDecimal(value.trim()).doubleValue());
        }
        catch (RuntimeException e)
        {
            return value;
        }
    }
}
