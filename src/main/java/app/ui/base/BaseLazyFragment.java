/*
 * Turns the base fragment's visibility signal into two hooks: onPageRefresh runs each time the
 * page becomes visible and onPageInvisible runs each time it is hidden. Both hooks do nothing
 * until a subclass overrides them.
 */
package app.ui.base;

import app.common.core.base.BaseFragment;

/**
 * A fragment that refreshes its page each time it is shown and is told when it is hidden.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    @Override
    public void onPageVisibleChanged(boolean pageVisible) {
        // The superclass handles the change before either hook runs.
        super.onPageVisibleChanged(pageVisible);
        if (pageVisible) {
            onPageRefresh();
        } else {
            onPageInvisible();
        }
    }

    /**
     * Loads or refreshes the page's data; called whenever the page is shown.
     */
    public void onPageRefresh() {
    }

    /**
     * Called whenever the page is hidden.
     */
    public void onPageInvisible() {
    }
}
