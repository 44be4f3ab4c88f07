/*
 * Extends BaseActivity to give list screens a pull-to-refresh RecyclerView with optional top,
 * empty-state and bottom-button areas plus a share panel. The overridden initLayout, initViews and
 * initPullRecycler hooks pick a layout by API level, look views up by id, then attach the adapter,
 * layout manager and divider. The adapter is DelegateAdapter, which passes view holder creation,
 * item count, item type and selectability back to overridable methods here, so subclasses supply
 * items through dataList and implement createViewHolder. Sharing reads the shareEntity and
 * shareType fields at the moment a share board entry is picked.
 */
package com.alpha.exmt.Base;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alpha.exmt.R;
import com.alpha.exmt.dao.ShareEntity;
import com.alpha.exmt.widget.pullrecycler.PullToRefreshRecycler;
import com.alpha.exmt.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.rey.material.widget.Button;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.PlatformName;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import app.common.core.util.AppUtils;
import app.common.core.util.LogUtil;
import app.common.core.util.PlatformUtils;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.callback.ClickCallback;
import app.config.widget.recycler.BaseListAdapter;
import app.main.core.widget.list.BaseViewHolder;
import app.config.widget.recycler.DividerItemDecoration;
import app.main.core.widget.list.layout.BaseLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * initPullRecycler registers the activity itself as the recycler's refresh listener; since the
 * class is abstract, the listener callbacks can be left to subclasses.
 */
public abstract class BaseListActivity<T> extends BaseActivity implements PullToRefreshRecycler.OnRefreshListener {
    public static final String TAG = "BaseListActivity";
    public PullToRefreshRecycler recycler;
    public BaseListAdapter adapter;
    public FrameLayout topLayout;
    public FrameLayout emptyLayout;
    public LinearLayout bottomLayout;
    public View progressView;
    public Button transferOutButton;
    public Button transferInButton;
    public TextView bottomHintView;

    /**
     * Backing data for the adapter; getDataCount reports its size, or 0 if a subclass sets it to
     * null.
     */
    public ArrayList<T> dataList = new ArrayList<>();

    /**
     * Paging state for subclasses, starting at page 1 with 20 items per page.
     */
    public int pageNum = 1;
    public int pageSize = 20;

    public static final int SHARE_TYPE_LINK = 0;
    public static final int SHARE_TYPE_IMAGE = 1;
    public static final int SHARE_TYPE_TEXT = 2;
    /**
     * Picks the branch taken in shareBoardListener; link sharing is the default.
     */
    public int shareType = SHARE_TYPE_LINK;
    public ShareEntity shareEntity = new ShareEntity();

    /**
     * Success logs an invite_success analytics event; an error or a cancel shows a toast through
     * the application context.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtil.debug(TAG, "shareListener onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtil.debug(TAG, "shareListener onResult");
            MobclickAgent.onEvent(context, "invite_success");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtil.debug(TAG, "shareListener onError");
            ToastUtils.show(getApplicationContext(), getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtil.debug(TAG, "shareListener onCancel");
            ToastUtils.show(getApplicationContext(), getString(R.string.share_cancle));
        }
    };
    public ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            LogUtil.debug(TAG, "shareBoardlistener onclick\u2014\u2014>" + new Gson().toJson(shareEntity));
            // A null SHARE_MEDIA means the custom button added in showShareBoard was tapped, and
            // its keyword identifies it as copy_link.
            if (null == share_media) {
                LogUtil.debug(TAG, "shareBoardlistener \u81ea\u5b9a\u4e49\u7c7b\u578b");
                //自定义面板点击事件
                if (snsPlatform.mKeyword.equals("copy_link")) {
                    // With no entity or an empty jump URL there is nothing to copy, so the user is
                    // asked to try later.
                    if (shareEntity == null || !StringUtils.isNotEmpty(shareEntity.getJumpUrl())) {
                        // empty
                        ToastUtils.show(getApplicationContext(), getString(R.string.try_later));
                    } else {
                        // copy
                        AppUtils.copyText(getApplicationContext(), shareEntity.getJumpUrl());
                        ToastUtils.show(getApplicationContext(), getString(R.string.copy_success));
                    }
                }
            } else {
                // share
                if (PlatformUtils.isInstalled(share_media.getName(), getActivity())) {
                    LogUtil.debug(TAG, "shareBoardlistener \u5206\u4eab\u2014\u2014>" + new Gson().toJson(snsPlatform) + "    " + share_media);
                }
                // Text sharing needs a non-empty title; with shareType TEXT and an empty title, no
                // branch below matches and nothing is shared.
                if (StringUtils.isNotEmpty(shareEntity.getTitle()) && shareType == SHARE_TYPE_TEXT) {
                    LogUtil.debug(TAG, "\u5206\u4eab\u7c7b\u578b\u662f\u2014\u2014>\u6587\u672c   " + shareEntity.getTitle());
                    new ShareAction(getActivity()).setPlatform(share_media).withText(shareEntity.getTitle()).setCallback(shareListener).share();
                } else if (shareType == SHARE_TYPE_IMAGE) {

                } else if (shareType == SHARE_TYPE_LINK) {
                    LogUtil.debug(TAG, "\u5206\u4eab\u7c7b\u578b\u662f\u2014\u2014>\u94fe\u63a5   " + shareEntity.getTitle());
                    MobclickAgent.onEvent(context, "invite_chooseSharePlatform");

                    // title
                    String titleContent = "";
                    // The title falls back to the app name followed by the share suffix string, so
                    // a link share always carries a title.
                    if (StringUtils.isNotEmpty(shareEntity.getTitle())) {
                        titleContent = shareEntity.getTitle();
                    } else {
                        titleContent = getString(R.string.app_name) + getString(R.string.justtoken_share);
                    }
                    // web
                    UMWeb web = new UMWeb(shareEntity.getJumpUrl());

                    // image
                    UMImage image = new UMImage(getActivity(), shareEntity.getIconUrl());
                    web.setTitle(titleContent);//标题
                    web.setThumb(image);  //缩略图
                    web.setDescription(shareEntity.getContent());//描述
                    new ShareAction(getActivity()).setPlatform(share_media).withText(titleContent).setCallback(shareListener).withMedia(web)
                            .share();
                }
            }
        }
    };

    public void showShareBoard() {
        LogUtil.debug(TAG, "showUmengShare\u2014\u2014>" + new Gson().toJson(shareEntity));

        // The board shows no title text and no page indicator, and uses the localized cancel
        // label.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("");
        config.setIndicatorVisibility(false);
        config.setCancelButtonText(getString(R.string.cancle_share));
        // These are static names, so assigning them here changes the platform labels for every
        // share board opened afterwards in the process.
        PlatformName.WEIXIN = getString(R.string.wechat);
        PlatformName.WEIXIN_CIRCLE = getString(R.string.wechat_circle);
        PlatformName.SINA = getString(R.string.Weibo);

        // Lists three platforms plus a custom copy button whose keyword "copy_link" must match the
        // check in shareBoardListener; both listeners are attached to the same action.
        new ShareAction(getActivity()).withText(getString(R.string.share)).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA).setShareboardclickCallback(shareBoardListener).addButton(getString(R.string.copy_link), "copy_link",
                "icon_copy", "icon_copy").setCallback(shareListener).open(config);
    }

    /**
     * A missing rootLl or a resId of 0 or less leaves the background as it is.
     */
    public void setRootBackground(int resId) {
        LinearLayout ll = findViewById(R.id.rootLl);
        if (ll == null) {
            return;
        } else {
            if (resId > 0) {
                ll.setBackgroundResource(resId);
            }
        }
    }

    /**
     * progressView comes from listProgress in initViews; there is no null check.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    public void setListTitleBarVisible(boolean visible) {
        View titleBarView = findViewById(R.id.listTitleBar);
        if (titleBarView == null) {
            return;
        } else {
            if (visible) {
                titleBarView.setVisibility(View.VISIBLE);
            } else {
                titleBarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Override to supply a different adapter; it has to exist before initPullRecycler calls
     * setAdapter.
     */
    public void initAdapter() {
        adapter = new DelegateAdapter();
    }

    @Override
    public void initPullRecycler() {
        // The adapter is built first because setAdapter at the end needs it; the layout manager
        // and divider come from overridable getters.
        initAdapter();
        recycler.setOnRefreshListener(this);
        recycler.setLayoutManager(getLayoutManager());
        recycler.addItemDecoration(getItemDecoration());
        recycler.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        recycler = findViewById(R.id.pullRecycler);
        topLayout = findViewById(R.id.topFl);
        emptyLayout = findViewById(R.id.emptyFl);
        bottomLayout = findViewById(R.id.bottomLl);
        transferOutButton = findViewById(R.id.transferOutBtn);
        transferInButton = findViewById(R.id.transferInBtn);
        bottomHintView = findViewById(R.id.bottomHintTv);
        progressView = findViewById(R.id.listProgress);
        // Touching the list hides the keyboard on finger down; returning false leaves scrolling
        // and item clicks to the list.
        if ((recycler != null) && (recycler.contentView != null)) {
            recycler.contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((inputMethodManager != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void initLayout() {
        // API 21 and above use activity_base_list; older devices use the
        // activity_base_list_lollipop variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.activity_base_list);
        } else {
            setContentView(R.layout.activity_base_list_lollipop);
        }
    }

    public abstract BaseViewHolder createViewHolder(ViewGroup parent, int viewType);

    /**
     * Every row has type 0 unless a subclass overrides this for mixed rows.
     */
    public int getItemType(int position) {
        return 0;
    }

    public boolean isItemSelectable(int position) {
        return false;
    }

    public int getDataCount() {
        // DelegateAdapter's item count comes from here, so it follows whatever dataList holds when
        // the adapter asks.
        return dataList != null ? dataList.size() : 0;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        // Rows are separated by the list_divider drawable; override to change or remove the
        // divider.
        return new DividerItemDecoration(getApplicationContext(),
                R.drawable.list_divider);
    }

    public BaseLayoutManager getLayoutManager() {
        // Override to use another BaseLayoutManager; the default is a vertical linear manager
        // built on the application context.
        return new MyLinearLayoutManager(getApplicationContext());
    }

    public ShareEntity getShareEntity() {
        return shareEntity;
    }

    public void setShareEntity(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    public void showHintView(String hintText, boolean show) {
        LogUtil.debug(TAG, "showHintView\u2014\u2014>" + hintText + " " + show);
        // Nothing happens when the layout has no bottomHintTv.
        if (bottomHintView == null) {
            return;
        }
        if (show) {
            // Asking to show an empty hint leaves the view as it was, visible or not.
            if (StringUtils.isEmpty(hintText)) {
                return;
            }
            bottomHintView.setVisibility(View.VISIBLE);
            bottomHintView.setText(hintText);
        } else {
            bottomHintView.setVisibility(View.GONE);
        }
    }

    /**
     * bottomLayout and both buttons must exist when show is true; background ids of 0 or less keep
     * the current background, and callback must not be null once a button is tapped.
     */
    public void setBottomButtons(boolean show, int outBackgroundResId, int inBackgroundResId, final ClickCallback callback) {
        if (show) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (outBackgroundResId > 0) {
                transferOutButton.setBackgroundResource(outBackgroundResId);
            }
            if (inBackgroundResId > 0) {
                transferInButton.setBackgroundResource(inBackgroundResId);
            }
            transferOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onTransferOut();
                }
            });

            transferInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onTransferIn();
                }
            });
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each call adds one more child and nothing removes earlier ones, so two calls stack two
     * headers.
     */
    public void addTopView(View hederView) {
        if (topLayout == null) {
            return;
        } else {
            topLayout.addView(hederView);
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing emptyFl makes this a no-op.
     */
    public void setEmptyView(boolean show, View emptyView, boolean removeOld) {
        if (emptyLayout == null) {
            return;
        }
        if (show) {
            // With removeOld true, a non-null view replaces all old children; a null view keeps
            // them. With removeOld false, a view is added only when the layout is empty, so one
            // existing child means the new view is dropped.
            if (removeOld) {
                if (emptyView != null && emptyLayout.getChildCount() > 0) {
                    emptyLayout.removeAllViews();
                }
                if (emptyView != null) {
                    emptyLayout.addView(emptyView);
                }
            } else {
                if (emptyView != null && emptyLayout.getChildCount() == 0) {
                    emptyLayout.addView(emptyView);
                }
            }
            emptyLayout.setVisibility(View.VISIBLE);
            // Setting a click listener makes the layout clickable, so taps on the empty state are
            // consumed there and do not reach the list underneath.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Hides the keyboard on any touch; returning false lets the click listener above still
            // receive the tap.
            emptyLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();

                    return false;
                }
            });
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An inner, non-static class, so each call reaches the methods of its own activity instance,
     * including subclass overrides.
     */
    public class DelegateAdapter extends BaseListAdapter {

        @Override
        public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
            return BaseListActivity.this.createViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return getDataCount();
        }

        @Override
        public int getItemType(int position) {
            return BaseListActivity.this.getItemType(position);
        }

        @Override
        public boolean isItemSelectable(int position) {
            return BaseListActivity.this.isItemSelectable(position);
        }
    }
}
