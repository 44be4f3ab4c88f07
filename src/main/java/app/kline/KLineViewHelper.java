/*
 * Formats K-line quote values into TextViews and picks the tab for a saved chart period.
 * updateHighlight writes a bar's values through setValue and reuses setChangeText for the change;
 * setPriceWithArrow and the markMove path read the text already on screen as the previous price,
 * so they must compare before the new value replaces it.
 */
package app.kline;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alpha.exmt.R;
import com.alpha.exmt.dao.kline.KLineTypeEntity;
import com.github.fujianlian.klinechart.KLineEntity;
import com.github.fujianlian.klinechart.formatter.ValueFormatter;

import app.common.core.util.StringUtils;

import java.util.List;
import java.util.Locale;

/**
 * Fills the K-line screen's quote labels (change, price with arrow, open/high/close/low, time) and
 * maps a saved period to its tab.
 */
public class KLineViewHelper {

    /**
     * Shows the change of price against the previous close as "+1.23%" in green or "-1.23%" in red;
     * "-" when either value is missing or the close is 0.
     */
    public static void setChangeText(Context context, TextView textView, String closePrice, String price) {
        if (textView == null) return;
        double change;
        try {
            // A null string throws NullPointerException and bad text NumberFormatException; both
            // land in the catch and show "-".
            double close = Double.parseDouble(closePrice);
            double current = Double.parseDouble(price);
            if (close == 0) {
                textView.setText("-");
                return;
            }
            // Close 100 and price 101.5 give (101.5 - 100) / 100 * 100 = 1.5, shown as "+1.50%".
            change = (current - close) / close * 100;
        } catch (Exception e) {
            textView.setText("-");
            return;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        String text = String.format(Locale.US, "%.2f", change) + "%";
        // A change of exactly 0 counts as a rise and shows "+0.00%" in green; on the "-" paths the
        // colour is left as it was.
        textView.setText(change >= 0 ? "+" + text : text);
        textView.setTextColor(ContextCompat.getColor(context, change < 0 ? R.color.mt_red : R.color.mt_green));
    }

    /**
     * Sets the price and marks its move against the price shown before: green with an up arrow
     * when higher, red with a down arrow when lower; an equal price keeps the previous mark.
     */
    public static void setPriceWithArrow(Context context, TextView textView, String price) {
        if (textView == null) return;
        // Read before setText, since the label itself is the only record of the earlier price.
        String previous = textView.getText().toString();
        textView.setText(price);
        int compare;
        try {
            // On the first call the label is usually empty or non-numeric; the catch then leaves
            // colour and arrow untouched.
            compare = Double.compare(Double.parseDouble(price), Double.parseDouble(previous));
        } catch (Exception e) {
            return;
        }
        if (compare > 0) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.mt_green));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_up_green, 0);
        } else if (compare < 0) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.mt_red));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down_red, 0);
        }
    }

    /**
     * Shows the open, high, close and low of a bar (the entity, else list[index]); with showChange
     * the change of its close against closePrice goes to rangeTv; its time goes to timeTv when
     * given. markMove colours the close green or red by its move against the close shown before
     * (used for live ticks).
     */
    public static void updateHighlight(Context context, List<KLineEntity> list, int index, KLineEntity entity,
                                       TextView openTv, TextView highTv, TextView closeTv, TextView lowTv,
                                       TextView rangeTv, TextView timeTv, boolean showChange, String closePrice,
                                       boolean markMove) {
        // An explicit entity wins; an index outside the list with no entity leaves every view as
        // it is.
        if (entity == null && list != null && index >= 0 && index < list.size()) {
            entity = list.get(index);
        }
        if (entity == null) return;
        String close = String.valueOf(entity.CLOSE);
        if (markMove && closeTv != null) {
            try {
                // The close label holds the text setValue wrote last time, so the compare is
                // against that formatted value; with no numeric text yet nothing is recoloured.
                double previous = Double.parseDouble(closeTv.getText().toString());
                double current = Double.parseDouble(close);
                if (current != previous) {
                    closeTv.setTextColor(ContextCompat.getColor(context, current > previous ? R.color.mt_green : R.color.mt_red));
                }
            } catch (Exception ignored) {
                // no previous price shown yet
            }
        }
        setValue(openTv, String.valueOf(entity.OPEN));
        setValue(highTv, String.valueOf(entity.HIGH));
        // Written only after the compare above, which needs the old text.
        setValue(closeTv, close);
        setValue(lowTv, String.valueOf(entity.LOW));
        if (showChange && rangeTv != null) {
            // closePrice is the reference close: "100" against a bar close of 99 gives "-1.00%" in
            // red.
            setChangeText(context, rangeTv, closePrice, close);
        }
        if (timeTv != null && StringUtils.isNotEmpty(entity.TIMESTAMP)) {
            timeTv.setText(StringUtils.formatTime(entity.TIMESTAMP));
        }
    }

    /**
     * The view id of the tab that shows the saved period: the day tab when none is saved, the more
     * tab (labelled with the saved name) for periods that only it offers in portrait, 0 when the
     * period is unknown.
     */
    public static int getTimeScopeViewId(Context context, TextView fiveMinuteTv, TextView thirtyMinuteTv,
                                         TextView oneHourTv, TextView fourHourTv, TextView dayTv,
                                         TextView selectionTv, KLineTypeEntity type) {
        // A null type is treated like no saved period and selects the day tab.
        String scope = type == null ? null : type.getTimeScope();
        if (StringUtils.isEmpty(scope)) {
            return dayTv.getId();
        }
        // Scopes are minutes, matching the tabs they select: "60" the hour tab, "240" four hours,
        // "1440" the day.
        switch (scope) {
            case "5":
                return fiveMinuteTv.getId();
            case "30":
                return thirtyMinuteTv.getId();
            case "60":
                return oneHourTv.getId();
            case "240":
                return fourHourTv.getId();
            case "1440":
                return dayTv.getId();
            case "1":
            case "15":
            case "120":
            case "10080":
            case "43200":
                // type is non-null here because the non-empty scope came from it; without a name
                // the more tab keeps its current label.
                if (StringUtils.isNotEmpty(type.getName())) {
                    selectionTv.setText(type.getName());
                }
                return selectionTv.getId();
            default:
                // 0 matches no view id, telling the caller the period fits no tab.
                return 0;
        }
    }

    private static void setValue(TextView textView, String value) {
        if (textView == null) return;
        try {
            // The text round-trips through double before ValueFormatter.formatDouble; text that
            // does not parse shows "-".
            textView.setText(ValueFormatter.formatDouble(Double.parseDouble(value)));
        } catch (Exception e) {
            textView.setText("-");
        }
    }
}
