/*
 * Tracks whether a fragment's page is in front of the user by checking three signals on each
 * lifecycle or visibility callback: resumed, not hidden, and the user-visible hint. Only changes
 * are reported, through onPageVisibleChanged. It also registers the fragment with the default
 * EventBus when asked, and reads login state and the stored account mode through the host context
 * so they still work after detach.
 */
package app.common.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.dao.local.ACCOUNT_MODE;

import org.greenrobot.eventbus.EventBus;

import app.common.core.util.SpUtil;
import app.config.util.AccountManager;
import app.constants.WebUrls;

/**
 * Base of the app's fragments: page visibility (resumed, shown and user-visible in its pager),
 * optional EventBus registration, and the login and account-mode helpers.
 */
public abstract class BaseFragment extends Fragment {
    private static final String SP_ACCOUNT_MODE = "account_mode";

    /**
     * Set before onActivityCreated returns by fragments with @Subscribe methods; they are
     * registered there and unregistered in onDestroy.
     */
    public boolean registerEventBus = false;
    /**
     * True from onCreate to onDestroy.
     */
    public boolean isActive = false;
    /**
     * Last reported value; it starts false, so a page that is never shown never gets a callback.
     */
    private boolean pageVisible = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check keeps a repeated onActivityCreated from registering twice, which EventBus
        // refuses with an exception.
        if (registerEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePageVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updatePageVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is resumed; isResumed() is then false, so
        // nothing is reported yet.
        updatePageVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updatePageVisible();
    }

    @Override
    public void onDestroy() {
        isActive = false;
        if (registerEventBus && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void updatePageVisible() {
        // A resumed fragment that is hidden, or off the current page of its pager, counts as not
        // visible.
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint();
        if (visible != pageVisible) {
            pageVisible = visible;
            onPageVisibleChanged(visible);
        }
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    /**
     * Called each time the page is shown to or hidden from the user.
     */
    public void onPageVisibleChanged(boolean pageVisible) {
    }

    /**
     * The hosting activity, or the application context once detached.
     */
    public Context getHostContext() {
        return getActivity() != null ? getActivity() : BaseApplication.getContext();
    }

    public boolean isLoggedIn() {
        return AccountManager.getInstance(getHostContext()).isLoggedIn();
    }

    /**
     * Returns true when logged in; otherwise opens the login page and returns false.
     */
    public boolean checkLoginOrRedirect() {
        if (isLoggedIn()) {
            return true;
        }
        // When detached, there is no activity to start the login page from, so it only returns
        // false.
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", WebUrls.LOGIN_URL));
        }
        return false;
    }

    /**
     * The account mode is the ordinal of ACCOUNT_MODE, kept in preferences; unset means virtual.
     */
    public boolean isRealAccountMode() {
        // Matches only the ordinal written as text, as setAccountMode expects. An unset key reads
        // as "" and gives false, and a value stored under this key with another type would make
        // the String read throw.
        return String.valueOf(ACCOUNT_MODE.REAL.ordinal()).equals(SpUtil.get(getHostContext(), SP_ACCOUNT_MODE, ""));
    }

    public void setAccountMode(String mode) {
        SpUtil.put(getHostContext(), SP_ACCOUNT_MODE, mode);
    }
}
