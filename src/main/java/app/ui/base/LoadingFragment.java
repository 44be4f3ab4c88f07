/*
 * Keeps one loading dialog per fragment. The dialog is built and shown through
 * BaseActivity.showLoadingDialog on the UI thread, reused on later calls, and dismissed and
 * dropped when the view is destroyed.
 */
package app.ui.base;

import android.app.Activity;
import android.app.Dialog;

import com.alpha.exmt.Base.BaseActivity;

import app.common.core.base.BaseFragment;

/**
 * A fragment that shows a loading dialog over its activity while it waits for a result.
 */
public abstract class LoadingFragment extends BaseFragment {
    private Dialog loadingDialog;

    /**
     * Shows the loading dialog; may be called from any thread.
     */
    public void showLoading() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This check runs inside the posted Runnable because the fragment may be detached
                // between the post and the run. The activity was captured before posting, so it is
                // still non-null here.
                if (isAdded()) {
                    // The returned dialog is stored, so repeated calls reuse and re-show the same
                    // instance rather than stacking new dialogs.
                    loadingDialog = BaseActivity.showLoadingDialog(activity, loadingDialog, null, true);
                }
            }
        });
    }

    /**
     * Hides the loading dialog; may be called from any thread.
     */
    public void hideLoading() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Dropping the reference makes the next showLoading, after a new view is created, build a
        // fresh dialog.
        loadingDialog = null;
        super.onDestroyView();
    }
}
