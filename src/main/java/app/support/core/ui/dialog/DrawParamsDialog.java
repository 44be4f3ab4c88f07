/*
 * Builds and shows the chart indicator dialog in its constructor. Main-indicator radio buttons are
 * generated from MainMapStatus, so their index is the enum ordinal, while the child group uses
 * fixed layout buttons; the initial checks come from the arguments, and confirming reads both
 * groups back into the listener's three ints.
 */
package app.support.core.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alpha.exmt.R;
import com.github.fujianlian.klinechart.draw.MainMapStatus;

/**
 * The K-line indicator settings dialog, shown when built: the main chart indicator (a MainMapStatus
 * ordinal) and the child chart (hidden, or MACD/KDJ/RSI/WR at positions 0 to 3); confirming hands
 * the choice to the listener, which keeps it in preferences.
 */
public class DrawParamsDialog {

    /** Receives the chosen main type, child type (0 hidden, 1 shown) and child position. */
    public interface OnParamsSelectedListener {
        void onParamsSelected(int mainDrawType, int childDrawType, int childDrawPosition);
    }

    /**
     * The order sets child positions, index 0 MACD through 3 WR, used both to check the saved
     * position and to read back the chosen one.
     */
    private static final int[] CHILD_IDS = {R.id.childMacdRb, R.id.childKdjRb, R.id.childRsiRb, R.id.childWrRb};

    public DrawParamsDialog(Context context, final int mainDrawType, int childDrawType, final int childPosition,
                            final OnParamsSelectedListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_draw_params, null);
        final RadioGroup mainGroup = view.findViewById(R.id.mainDrawRg);
        final RadioGroup childGroup = view.findViewById(R.id.childDrawRg);
        MainMapStatus[] statuses = MainMapStatus.values();
        final int[] mainIds = new int[statuses.length];
        // values() returns constants in declaration order, so button i stands for ordinal i;
        // generated ids keep the buttons from clashing with layout ids.
        for (int i = 0; i < statuses.length; i++) {
            RadioButton button = new RadioButton(context);
            mainIds[i] = View.generateViewId();
            button.setId(mainIds[i]);
            button.setText(statuses[i].name());
            mainGroup.addView(button);
        }
        // An out-of-range type leaves no main button checked.
        if (mainDrawType >= 0 && mainDrawType < mainIds.length) {
            mainGroup.check(mainIds[mainDrawType]);
        }
        // Any non-zero childDrawType counts as shown; an out-of-range position then checks
        // nothing.
        if (childDrawType == 0) {
            childGroup.check(R.id.childHideRb);
        } else if (childPosition >= 0 && childPosition < CHILD_IDS.length) {
            childGroup.check(CHILD_IDS[childPosition]);
        }
        // Cancel has no listener, so it closes the dialog without calling back.
        new AlertDialog.Builder(context)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.trade_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Falls back to the incoming type if no generated button is checked.
                        int main = mainDrawType;
                        for (int i = 0; i < mainIds.length; i++) {
                            if (mainIds[i] == mainGroup.getCheckedRadioButtonId()) main = i;
                        }
                        // The hide button, or nothing checked, matches no CHILD_IDS entry and
                        // gives type 0 with the incoming position kept; choosing KDJ gives type 1,
                        // position 1.
                        int childType = 0;
                        int position = childPosition;
                        for (int i = 0; i < CHILD_IDS.length; i++) {
                            if (CHILD_IDS[i] == childGroup.getCheckedRadioButtonId()) {
                                childType = 1;
                                position = i;
                            }
                        }
                        listener.onParamsSelected(main, childType, position);
                    }
                })
                .show();
    }
}
