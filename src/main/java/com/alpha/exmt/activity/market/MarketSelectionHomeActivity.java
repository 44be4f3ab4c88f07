/*
 * Shows every symbol group from the server as a tab, and each tab's page is a select-mode
 * SimpleCoinListFragment. initView sets up the pager with an empty group list. initData then
 * fetches the groups, refills that shared list and tells the adapter, which reads the list for its
 * page count, its tab titles and each page's rows. fetchSymbolGroups is static, and the order
 * entry screen also calls it to build its product picker.
 */
package com.alpha.exmt.activity.market;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alpha.exmt.Base.BaseActivity;
import com.alpha.exmt.R;
import com.alpha.exmt.dao.BaseErr;
import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.alpha.exmt.proto.ProtoBase;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.main.core.net.HttpRequest;
import app.trade.simplelist.SimpleCoinListFragment;

/**
 * Adds symbols to the watchlist: every symbol by group from the server, one select-mode
 * SimpleCoinListFragment per group tab.
 */
public class MarketSelectionHomeActivity extends BaseActivity {

    /** The server's API of every symbol by group, with the user's watchlist flags. */
    public static final String API_SYMBOL_GROUPS = "symbolGroups";

    /** Reply of the symbol groups request. */
    public static class SymbolGroupsDao extends BaseErr {
        /**
         * May be null; onSuccess checks it and its list before using either.
         */
        public Result result;

        /** The data part of the reply: the groups in display order. */
        public static class Result {
            public List<Group> list;
        }

        /** One group: its name and its symbols. */
        public static class Group {
            public String name;
            public List<ProductDetailEntity> list;
        }
    }

    /**
     * Backing list of the pager, filled only by a successful fetch; until then the pager has no
     * pages.
     */
    private final List<SymbolGroupsDao.Group> groups = new ArrayList<>();
    /**
     * Set in initView; initData's reply calls notifyDataSetChanged on it, so initView must have
     * run before a reply arrives.
     */
    private GroupPagerAdapter pagerAdapter;

    /** Loads every symbol by group (also used by the trade tab and the order entry). */
    public static void fetchSymbolGroups(ProtoBase.ResponseCallback<SymbolGroupsDao> callback) {
        // An empty RequestParams: the request carries no arguments of its own.
        new HttpRequest().request(API_SYMBOL_GROUPS, new HttpRequest.RequestParams(), callback);
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_market_selection_home);
        ViewPager viewPager = findViewById(R.id.marketHomeVp);
        pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.marketHomeTabLayout)).setupWithViewPager(viewPager);
        findViewById(R.id.marketHomeBackTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        fetchSymbolGroups(new ProtoBase.ResponseCallback<SymbolGroupsDao>() {
            @Override
            public void onSuccess(SymbolGroupsDao response) {
                // A reply without a list leaves the current groups and pages as they were.
                if (response != null && response.result != null && response.result.list != null) {
                    // Clearing first makes a repeated load replace the groups rather than append
                    // to them.
                    groups.clear();
                    groups.addAll(response.result.list);
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg, SymbolGroupsDao response) {
                // An empty server message falls back to the generic try_later text.
                ToastUtils.show(MarketSelectionHomeActivity.this, StringUtils.isEmpty(msg) ? getString(R.string.try_later) : msg);
            }
        });
    }

    /** One select-mode symbol list per group; a restored page gets its group's rows again. */
    private class GroupPagerAdapter extends FragmentPagerAdapter {

        GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Only creates a blank fragment; its rows are set in instantiateItem, which also runs
            // for a fragment the manager restores without calling getItem.
            return new SimpleCoinListFragment();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            SimpleCoinListFragment fragment = (SimpleCoinListFragment) super.instantiateItem(container, position);
            fragment.setSelectMode(true);
            // Indexes groups by page position, so groups must not shrink between getCount and this
            // call.
            fragment.setData(groups.get(position).name, groups.get(position).list);
            return fragment;
        }

        @Override
        public int getCount() {
            // Zero before the fetch succeeds, so the pager and tabs start empty.
            return groups.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return groups.get(position).name;
        }
    }
}
