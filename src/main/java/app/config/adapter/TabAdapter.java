/*
 * Builds the five tab fragments once, in the constructor, and gives the pager the same instances
 * for its whole life. Tab views come from item_tab_main with a name from TAB_NAMES, and only the
 * user tab shows the unread badge. TAB_NAMES and fragments are both indexed by pager position, so
 * they must keep the same order.
 */
package app.config.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alpha.exmt.R;
import com.alpha.exmt.fragment.BrowserFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;

import app.constants.WebUrls;
import app.trade.marketprice.TradeMarketPriceFragment;
import app.trade.simplelist.MarketSelectionListFragment;

/** The main screen's five tabs: home (web), quotes, trade, news (web) and user (web, with the unread badge). */
public class TabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter
{
    /**
     * Index of the user tab in both arrays. getWebFragment casts the fragment at this index to
     * BrowserFragment, so it must stay a web page.
     */
    public static final int TAB_USER = 4;

    public static final int[] TAB_NAMES = {R.string.tab_home, R.string.tab_quotes, R.string.tab_trade,
            R.string.tab_news, R.string.tab_mine};

    public final Activity activity;

    public final Fragment[] fragments;

    /**
     * May be set before the tab view exists; getViewForTab applies it when the user tab is built.
     */
    public int unreadCount = 0;

    public TextView badgeView;

    public TabAdapter(FragmentManager fragmentManager, Activity activity)
    {
        super(fragmentManager);
        this.activity = activity;
        // The three web tabs take TAB_URLS 0, 1 and 2 in order, at positions 0, 3 and 4.
        fragments = new Fragment[]{BrowserFragment.newInstance(WebUrls.TAB_URLS[0]),
                new MarketSelectionListFragment(), new TradeMarketPriceFragment(),
                BrowserFragment.newInstance(WebUrls.TAB_URLS[1]), BrowserFragment.newInstance(WebUrls.TAB_URLS[2])};
    }

    @Override
    public int getCount()
    {
        return fragments.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_tab_main, container, false);
        }
        ((TextView) convertView.findViewById(R.id.tabTextTv)).setText(TAB_NAMES[position]);
        TextView badge = convertView.findViewById(R.id.tabBadgeTv);
        if (position == TAB_USER)
        {
            badgeView = badge;
            showBadge();
        }
        else
        {
            // A recycled view may once have been the user tab's, so every other tab hides its
            // badge explicitly.
            badge.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position)
    {
        return fragments[position];
    }

    public Fragment getFragment(int position)
    {
        // Unlike getFragmentForPage, an out-of-range position returns null instead of throwing.
        return position >= 0 && position < fragments.length ? fragments[position] : null;
    }

    /** The user tab's page, which gets the messages of the web pages. */
    public BrowserFragment getWebFragment()
    {
        return (BrowserFragment) fragments[TAB_USER];
    }

    /** Shows the number of unread notices on the user tab (hidden at 0). */
    public void setUnreadCount(int count)
    {
        unreadCount = count;
        showBadge();
    }

    /** Brings the trade tab's header up to date with the latest floating profit. */
    public void onTradeTabSelected()
    {
        if (fragments[2] instanceof TradeMarketPriceFragment)
        {
            ((TradeMarketPriceFragment) fragments[2]).refreshPositionData(true);
        }
    }

    /** Reloads the web tabs, e.g. after the account changed. */
    public void refresh()
    {
        // Only the web tabs reload; the quotes and trade tabs are not BrowserFragments and are
        // skipped.
        for (Fragment fragment : fragments)
        {
            if (fragment instanceof BrowserFragment)
            {
                ((BrowserFragment) fragment).refresh(new String[0]);
            }
        }
    }

    private void showBadge()
    {
        if (badgeView == null)
        {
            return;
        }
        badgeView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 show "99+", so 150 displays as "99+". The text is still set while the
        // badge is hidden at 0.
        badgeView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
    }
}
