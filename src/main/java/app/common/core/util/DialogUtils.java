/*
 * Shows one alert for a server error code, titled with the code, and offers a detail page only
 * when a URL is given.
 */
package app.common.core.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.alpha.exmt.R;
import com.alpha.exmt.activity.BrowserActivity;

/**
 * The dialog for a server error code: the code, its description, and a link to the page that explains it when there is one.
 */
public class DialogUtils {

    public static void handleErrorCode(final Activity activity, long code, final String url, String desc) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.util_error_code, String.valueOf(code)))
                .setMessage(StringUtils.isNotEmpty(desc) ? desc : activity.getString(R.string.try_later))
                .setNegativeButton(R.string.util_i_know, null);
        // Without a URL only the dismiss button appears; the detail button opens the URL in
        // BrowserActivity.
        if (StringUtils.isNotEmpty(url)) {
            builder.setPositiveButton(R.string.util_view_detail, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("url", url));
                }
            });
        }
        // Builder.show creates and shows in one step; this dialog is not recorded by DialogUtil,
        // so onActivityStart never closes it.
        builder.show();
    }
}
