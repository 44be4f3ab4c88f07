/*
 * Runs the app's main tabbed screen: a pager that cannot be swiped, driven by an indicator and a
 * TabAdapter, together with the websocket connections that carry market prices and per-account
 * data. onCreate opens the market socket, fetches startup data (update info, an ad popup, a
 * security key), builds the pager and registers a download-complete receiver. onStart opens the
 * personal socket once a user is logged in, and onRestart reconnects dropped sockets behind a
 * loading indicator. @Subscribe handlers on the main thread react to account changes, domain
 * switches and status events, and incoming intents can jump to a tab or a trade sub-page. The
 * subscribed exchange list lives in the activity so the market socket can resend it each time it
 * opens.
 */
package com.alpha.exmt;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;

import com.alpha.exmt.Base.BasePhonePermissionActivity;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.dao.AppCache;
import com.alpha.exmt.dao.basic.AppInfoDao;
import com.alpha.exmt.dao.basic.AppInfoEntity;
import com.alpha.exmt.dao.common.AdPicDao;
import com.alpha.exmt.dao.eventbus.AccountChangeEvent;
import com.alpha.exmt.dao.eventbus.ExchangeWsEvent;
import com.alpha.exmt.dao.eventbus.NewStatusEvent;
import com.alpha.exmt.dao.eventbus.WebviewEvent;
import com.alpha.exmt.dao.helper.ProtoHelper;
import com.alpha.exmt.dao.kline.depth.DepthDataDao;
import com.alpha.exmt.dao.kline.request.ChiCangParamEntity;
import com.alpha.exmt.fragment.BrowserFragment;
import com.alpha.exmt.proto.ProtoBase;
import com.alpha.exmt.proto.ProtoBase.ResponseCallback;
import com.alpha.exmt.receiver.ApkInstallReceiver;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.viewpager.SViewPager;

import app.config.adapter.TabAdapter;
import app.config.net.ApiClient;
import app.config.net.cache.WebHttpCache;
import app.config.net.ws.ExposureTracker;
import app.config.net.ws.LifecycleHelper;
import app.config.net.ws.WsFactory;
import app.config.net.ws.listener.WsEventListener;
import app.config.service.push.PushAgentManager;
import app.config.service.security.SecurityInfoManager;
import app.trade.marketprice.TradeMarketPriceFragment;
import app.config.util.AccountManager;
import app.config.util.AppUtil;
import app.config.util.ListUtil;
import app.common.core.util.LogUtil;
import app.config.util.ScreenUtil;
import app.common.core.util.SpUtil;
import app.constants.Extras;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.callback.ClickCallback;
import app.constants.SocketUrls;
import app.config.util.track.PageTracker;
import app.config.util.track.TrackEvent;
import app.config.view.ad.AdPopup;
import app.config.view.dialog.UpdateDialog;
import com.google.gson.Gson;
import com.shizhefei.view.indicator.IndicatorViewPager;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Response;
import okio.ByteString;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabMainActivity extends BasePhonePermissionActivity
{
    public static final String      TAG               = "TabMainActivity";

    /**
     * Swiping is turned off in onCreate, so pages change only through the indicator or
     * setCurrentItem.
     */
    public SViewPager               viewPager;

    /**
     * Price socket created by initMarketDataWs; replaced when a domain switch finds it
     * disconnected, and set to null in onDestroy.
     */
    public LifecycleHelper          marketWsManager;

    /**
     * Per-account socket, created only while a user is logged in, so it may be null and every use
     * checks for that first.
     */
    public LifecycleHelper          personWsManager;

    /**
     * Null-checked before each use; onDestroy disconnects it if connected and then clears it.
     */
    public LifecycleHelper          depthWsManager;

    public FixedIndicatorView       indicatorView;

    public IndicatorViewPager       indicatorViewPager;

    /**
     * Registered for download-complete broadcasts in onCreate and unregistered in onDestroy; the
     * two calls must stay paired.
     */
    public ApkInstallReceiver       apkInstallReceiver;

    public int                      requestCode       = 10001;

    public LinearLayout             statusBarSpaceLayout;

    /**
     * Set both by onPageScrolled, which reports the left-hand page while a scroll is in progress,
     * and by handleSelectPosition.
     */
    public int                      currentPosition   = 0;

    public static final int         SPLASH_DELAY      = 1000;

    /**
     * Static, so it outlives the activity; it is true during the two seconds after a first back
     * press and is cleared from a Timer thread.
     */
    public static Boolean           exitPending       = false;

    /**
     * Page indices into the pager; TAB_THIRD holds the trade fragment used by judgeToTradePage.
     */
    public static final int         TAB_FIRST         = 0;

    public static final int         TAB_SECOND        = 1;

    public static final int         TAB_THIRD         = 2;

    public static final int         TAB_FOURTH        = 3;

    public TabAdapter               tabAdapter;

    /**
     * Full set of exchanges the market socket should carry; the add path checks contains first, so
     * entries stay unique, and the list survives reconnects so onOpen can resend it.
     */
    public List<String>             subscribedExchanges = new ArrayList<>();

    // 0: market data socket is reconnecting, 1: personal data socket is reconnecting
    public int                      wsType            = 0;

    /**
     * Makes WebHttpCache.stop run once per pause; onRestart clears it and starts the cache again.
     */
    public boolean                  hasPaused         = false;

    /**
     * Runs in onCreate before the pager and tabAdapter exist, so nothing reached from here may use
     * them synchronously.
     */
    private void initData()
    {
        LogUtil.debug(TAG, "initData");
        fetchStartupData();
        initMarketDataWs();
        initDepthWs();
    }

    /**
     * Only writes log lines; it opens no connection and leaves depthWsManager as it was.
     */
    private void initDepthWs()
    {
        LogUtil.info(TAG, "initDepthWs");
        LogUtil.info(TAG, "\u5f53\u524d\u7684\u914d\u7f6e\u6587\u4ef6\u6df1\u5ea6\u56fe\u7684\u663e\u793a\u914d\u7f6e\u4e3a->0");
        LogUtil.info(TAG, "\u5224\u65ad\u4e3a\u4e0d\u663e\u793a\u6df1\u5ea6\u56fe");
    }

    /**
     * Listens for DownloadManager completion; the receiver must be unregistered in onDestroy or
     * the activity's registration would outlive it.
     */
    private void registerApkInstallReceiver()
    {
        LogUtil.debug(TAG, "initDownloadApkReceiver");
        IntentFilter downloadApkIntentFilter = new IntentFilter();
        downloadApkIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        apkInstallReceiver = new ApkInstallReceiver();
        registerReceiver(apkInstallReceiver, downloadApkIntentFilter);
    }

    private void initPageListener()
    {
        // Tracks tab selection for analytics and notifies the web and trade tabs when they become
        // visible.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                LogUtil.info(TAG, "onPageSelected->" + position);
                PageTracker.onTabSelected(position);
                // Page index 4 is the fifth page; selecting it pushes an empty WebviewEvent to the
                // adapter's web fragment.
                if (position == 4 && tabAdapter != null && tabAdapter.getWebFragment() != null)
                {
                    tabAdapter.getWebFragment().receiveMessage(new WebviewEvent(""));
                }
                if (position == TAB_THIRD && tabAdapter != null)
                {
                    tabAdapter.onTradeTabSelected();
                }

                if (position == TAB_SECOND)
                {
                    PageTracker.onPageShow(TrackEvent.Page.SECOND_TAB);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            // Called repeatedly during a scroll; moving from page 1 to 2 keeps position at 1 until
            // the offset finishes, so currentPosition follows the scroll, not only the final
            // choice.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                LogUtil.info(TAG, "onPageScrolled->" + position);
                currentPosition = position;
            }
        });
    }

    /**
     * Each call replaces personWsManager with a new manager; the listener subscribes the current
     * account on every open.
     */
    private void initPersonDataWs()
    {
        LogUtil.info(TAG, "initRealDataWs");
        personWsManager = WsFactory.create(this, SocketUrls.SUB_POSITION_URL, new WsEventListener()
        {
            @Override
            public void onOpen(Response response)
            {
                super.onOpen(response);
                LogUtil.info(TAG, "initPersonDataWs onOpen");
                // wsType records which socket's reconnect in onRestart raised the loading dialog;
                // only that socket's open dismisses it here.
                if (wsType == 1)
                {
                    dismissLoading();
                }

                // Runs on every open, including reconnects, so the account subscription is
                // restored after each drop.
                sendPersonDataWsMessage(true);
            }

            @Override
            public void onMessage(String text)
            {
                super.onMessage(text);
                ExposureTracker.onPersonMessage(text);
            }
        });
    }

    private void initMarketDataWs()
    {
        LogUtil.info(TAG, "initRealDataWs");
        // Each call replaces marketWsManager; the listener dismisses the dialog and replays the
        // saved subscriptions on open.
        marketWsManager = WsFactory.create(this, SocketUrls.PRICE_URL, new WsEventListener()
        {
            @Override
            public void onOpen(Response response)
            {
                super.onOpen(response);
                LogUtil.info(TAG, "initRealDataWs onOpen");
                if (wsType == 0)
                {
                    dismissLoading();
                }

                // resubscribe the exchanges that were subscribed before the connection was (re)opened
                if (ListUtil.isNotEmpty(subscribedExchanges))
                {
                    // Passing the saved list with isAdd true adds nothing, since every item is
                    // already contained, and just sends the joined list; with ["a","b"] saved, the
                    // socket receives "a,b".
                    subscribeTradeExchange(subscribedExchanges, true);
                }
            }

            @Override
            public void onMessage(String text)
            {
                super.onMessage(text);
                ExposureTracker.onMarketMessage(text);
            }
        });
    }

    /**
     * Switches without animation; any exception, such as an index the adapter does not have, is
     * only printed.
     */
    public void setCurrentItem(int position)
    {
        LogUtil.info(TAG, "setCurrentItem->" + position);
        try
        {
            indicatorViewPager.setCurrentItem(position, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusBarHeightCallback(int statusBarHeight)
    {
    }

    /**
     * Any request that returns RESULT_OK, whatever its code, triggers an asynchronous refresh of
     * the security info.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(TAG, "onActivityResult");
        if (resultCode == RESULT_OK)
        {
            LogUtil.debug(TAG, "RESULT_OK");
            SecurityInfoManager.getSecurityInfoFromServerAsync(getApplicationContext(), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        isMainPage = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabmain);
        // The market socket is created here, before the pager is built; its onOpen only needs
        // subscribedExchanges.
        initData();
        viewPager = findViewById(R.id.tabMainVp);
        viewPager.setCanScroll(false);
        indicatorView = findViewById(R.id.tabmain_indicator);
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        tabAdapter = new TabAdapter(getSupportFragmentManager(),
                TabMainActivity.this);
        indicatorViewPager.setAdapter(tabAdapter);

        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(5);

        statusBarSpaceLayout = findViewById(R.id.statusBarSpaceLl);
        registerApkInstallReceiver();
        initPageListener();
        // Reads only the launch intent; intents delivered later go through onNewIntent instead.
        handleSplashJump();
        WebHttpCache.start();
        LogUtil.info(TAG, "\u57df\u540d\u5730\u5740\u4e3a->" + new Gson().toJson(ProtoBase.domainConfig));

        PushAgentManager.initShared_id(this);
        AppUtil.init(this);
        requestPhonePermission();
        ScreenUtil.setStatusBarTranslucent(this, true);
    }

    /**
     * Order matters: the unsubscribe message is sent before the personal socket disconnects,
     * because send needs an open connection.
     */
    @Override
    public void onDestroy()
    {
        unregisterReceiver(apkInstallReceiver);

        if (personWsManager != null && personWsManager.isConnected())
        {
            sendPersonDataWsMessage(false);
            personWsManager.disconnect();
        }

        personWsManager = null;

        if (marketWsManager != null && marketWsManager.isConnected())
        {
            marketWsManager.disconnect();
        }

        marketWsManager = null;
        if (depthWsManager != null && depthWsManager.isConnected())
        {

            depthWsManager.disconnect();
        }
        depthWsManager = null;
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy");
    }

    // a second back press within two seconds moves the app to the background
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            LogUtil.debug(TAG, "\u8fdb\u5165\u9000\u51fa\u5e94\u7528\u6d41\u7a0b");
            if (!exitPending)
            {
                exitPending = true;
                ToastUtils.show(this, getString(R.string.try_again_and_exit));

                // A new Timer is made on each first press; after 2000 ms its thread clears
                // exitPending, so a second press within that window moves the task to the back.
                Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        exitPending = false;
                    }
                }, 2000);
            }
            else
            {
                moveTaskToBack(true);
            }

        }

        return false;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Tab selection runs before the trade jump, so an intent that carries both ends on
        // TAB_THIRD.
        super.onNewIntent(intent);
        if (intent != null)
        {
            LogUtil.info(TAG, "onNewIntent->" + intent.describeContents());
        }
        handleSelectPosition(intent);
        judgeToTradePage(intent);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Guards the stop so repeated pauses without a restart do not stop the cache again.
        if (hasPaused == false)
        {
            hasPaused = true;
            WebHttpCache.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.debug(TAG, "onRequestPermissionsResult");
    }

    /**
     * Reconnects only for a logged-in user; the web cache restarts in every case.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
        LogUtil.info(TAG, "onRestart mWsManager mPersonDataWsManager->" + marketWsManager + " " + personWsManager);

        if (AccountManager.getInstance(getApplicationContext()).isLogin())
        {
            if (marketWsManager != null && !marketWsManager.isConnected())
            {
                LogUtil.info(TAG, "\u5373\u65f6\u6570\u636e\u7684\u957f\u8fde\u63a5\u65ad\u6389\u4e86\uff0c\u8fdb\u884c\u91cd\u8fde");
                showLoading(getString(R.string.connecting), true);
                // When both sockets are down, wsType ends at 1, so only the personal socket's open
                // dismisses the dialog.
                wsType = 0;
                marketWsManager.reconnect();
            }

            if (personWsManager != null && !personWsManager.isConnected())
            {
                LogUtil.info(TAG, "\u4e2a\u4eba\u6570\u636e\u7684\u957f\u8fde\u63a5\u65ad\u6389\u4e86\uff0c\u8fdb\u884c\u91cd\u8fde");
                showLoading(getString(R.string.connecting), true);
                wsType = 1;
                personWsManager.reconnect();
            }

            if (depthWsManager != null && !depthWsManager.isConnected())
            {
                depthWsManager.reconnect();
            }

        }
        hasPaused = false;
        WebHttpCache.start();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Refreshes the unread badge on every start, logged in or not.
        refreshUnreadNotice();

        // The null check means the personal socket is created once; later starts rely on onRestart
        // to reconnect it.
        if (isUserLogin()
                && personWsManager == null)
        {
            initPersonDataWs();
        }

        PageTracker.onStart();
    }

    /**
     * Reacts to login and logout on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeAccountStatus(AccountChangeEvent event)
    {
        LogUtil.info(TAG, "changeAccountStatus");
        // the signing key belongs to the previous login
        SpUtil.putValue(getApplicationContext(), Extras.SECURITY_KEY, "");
        // On logout the socket is disconnected but the field stays set, so onStart will not
        // rebuild it; the next login finds it disconnected and creates a new one.
        if (!isUserLogin())
        {
            LogUtil.info(TAG, "\u672a\u767b\u5f55\uff0c\u4e0d\u8fdb\u884c\u4e2a\u4eba\u6570\u636e\u957f\u8fde\u63a5\uff0c\u5e76\u53d6\u6d88\u4e4b\u524d\u5df2\u7ecf\u8fde\u63a5\u4e2d\u7684\u957f\u8fde\u63a5");
            if (personWsManager != null && personWsManager.isConnected())
            {
                personWsManager.disconnect();
            }

            if (tabAdapter != null)
            {
                LogUtil.info(TAG, "\u8d26\u6237\u72b6\u6001\u7531\u767b\u5f55\u53d8\u4e3a\u672a\u767b\u5f55\uff0c\u5237\u65b0tablist\u6570\u636e");
                tabAdapter.refresh();
            }
        }
        else
        {
            // On login the security info and key are fetched again, then a connected socket is
            // resubscribed for the new account, or a new socket is created.
            SecurityInfoManager.getSecurityInfoFromServerAsync(getApplicationContext(), true);
            ProtoHelper.fetchSecurityKey(getApplicationContext());
            if (personWsManager != null && personWsManager.isConnected())
            {
                sendPersonDataWsMessage(true);
            }
            else
            {
                initPersonDataWs();
            }

        }
    }

    // reconnects every socket that is not connected after the domain was switched (the personal one
    // only for a logged-in user)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exchangeWsDomain(ExchangeWsEvent event)
    {
        LogUtil.debug(TAG, "exchangeWsDomain \u6536\u5230\u4e86\u5207\u6362\u57df\u540d\u7684\u8981\u6c42,\u8fdb\u884cwebsocket\u5207\u6362\u8fde\u63a5");
        if (marketWsManager == null || !marketWsManager.isConnected())
        {
            // Creates a fresh market manager; its onOpen resends subscribedExchanges on the new
            // domain.
            initMarketDataWs();
        }

        if (isUserLogin() && (personWsManager == null || !personWsManager.isConnected()))
        {
            initPersonDataWs();
        }

        if (depthWsManager == null || !depthWsManager.isConnected())
        {
            initDepthWs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWsStatusChanged(NewStatusEvent event)
    {
        LogUtil.info(TAG, "onWsStatusChanged->" + new Gson().toJson(event));
        // A null event is ignored; otherwise only the depth flag is acted on.
        if (event == null)
        {
            return;
        }
        if (event.isNeedDepthWsConnect())
        {
            initDepthWs();
        }
    }

    /**
     * Keeps the launcher badge and the tab badge in step with the stored unread count.
     */
    private void refreshUnreadNotice()
    {
        if (!isUserLogin())
        {
            // A logged-out user always sees a badge count of 0.
            ShortcutBadger.applyCount(getApplicationContext(), 0);
            return;
        }
        // Falls back to 0 when no count has been stored.
        int unreadNum = SpUtil.getValue(getApplicationContext(), Extras.UNREAD_NOTICE_NUM, 0);
        // Before the pager adapter is set, only the count passed to ShortcutBadger.applyCount is updated.
        if (indicatorViewPager != null && indicatorViewPager.getAdapter() != null)
        {
            ((TabAdapter) indicatorViewPager.getAdapter()).setUnreadCount(unreadNum);
        }

        ShortcutBadger.applyCount(getApplicationContext(), unreadNum);
    }

    /**
     * A non-empty jump URL in the launch extras opens BrowserActivity on top of the tabs.
     */
    private void handleSplashJump()
    {
        if (getIntent() != null)
        {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                String splashJumpUrl = bundle.getString(Extras.SP_SPLASH_JUMP_URL, "");
                if (StringUtils.isNotEmpty(splashJumpUrl))
                {
                    startActivity(
                            new Intent(TabMainActivity.this, BrowserActivity.class)
                                    .putExtra(Extras.URL,
                                            splashJumpUrl));
                }
            }
        }
    }

    /**
     * Decides whether to show the update dialog from the server's string flags.
     */
    private void handleAppInfo(AppInfoEntity appInfoEntity)
    {
        if (StringUtils.isEmpty(appInfoEntity.downloadUrl))
        {
            return;
        }
        // Both flags "100" means no update; any other pair with a URL shows the dialog.
        if ("100".equals(appInfoEntity.needForceUpdate) && "100".equals(appInfoEntity.needUpdate))
        {
            LogUtil.info(TAG, "\u4e0d\u9700\u8981\u66f4\u65b0App");
            return;
        }
        // Only "111" forces the update; needForceUpdate "100" with needUpdate "111" gives an
        // optional dialog.
        boolean forceUpdate = "111".equals(appInfoEntity.needForceUpdate);
        new UpdateDialog().show(getActivity(), forceUpdate, appInfoEntity.updateTitle, appInfoEntity.downloadUrl,
                new ClickCallback() {});
    }

    // "1" subscribes to the personal data, "0" unsubscribes
    private void sendPersonDataWsMessage(boolean isSub)
    {
        // Any exception, including a null personWsManager or missing cached user, is caught and
        // only printed.
        try
        {
            String account = "" + AppCache.getInstance().cacheDataRoot.userInfoDao.getAccount();
            String subOrNot;
            if (isSub)
            {
                subOrNot = "1";
            }
            else
            {
                subOrNot = "0";
            }
            ChiCangParamEntity paramEntity = new ChiCangParamEntity(account, subOrNot);

            // The subscribe or unsubscribe request is sent as the Gson JSON of ChiCangParamEntity.
            String message = new Gson().toJson(paramEntity);
            personWsManager.send(message);

            LogUtil.info(TAG, "sendPersonDataWsMessage->" + message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the update-info and ad requests and a security-key fetch; request failures are
     * ignored.
     */
    private void fetchStartupData()
    {
        ApiClient request = new ApiClient();
        request.request(new ApiClient.AppInfoRequest(),
                new ResponseCallback<AppInfoDao>()
                {
                    @Override
                    public void onFailure(String retCode, AppInfoDao responseModel)
                    {

                    }

                    @Override
                    public void onSuccess(AppInfoDao responseModel)
                    {
                        if (responseModel != null && responseModel.result != null)
                        {
                            handleAppInfo(responseModel.result);
                        }
                    }

                });

        request.request(new ApiClient.AdPicRequest(), false, "",
                new ResponseCallback<AdPicDao>()
                {
                    @Override
                    public void onFailure(String retCode, AdPicDao responseModel)
                    {

                    }

                    @Override
                    public void onSuccess(AdPicDao responseModel)
                    {
                        if (responseModel != null && responseModel.result != null
                                && StringUtils.isNotEmpty(responseModel.result.imgUrl))
                        {
                            View rootView = findViewById(R.id.tabMainLl);
                            // num is the daily limit on popups; a limit of 0 or less never shows
                            // one.
                            if (rootView != null && responseModel.result.num > 0)
                            {
                                // today's shown count is stored as "<date>_<count>"
                                int showAdPopupCount = 0;
                                String currentDateAdShowTimes = SpUtil.getValue(getActivity(), Extras.CURRENT_DATE_AD_SHOW_TIMES, "");
                                // A stored value from another day, or none, leaves the count at 0,
                                // so the limit resets daily.
                                if (currentDateAdShowTimes.startsWith(StringUtils.getToday()))
                                {
                                    String[] spStored = currentDateAdShowTimes.split("_");
                                    if (spStored.length > 1 && StringUtils.isNotEmpty(spStored[1]))
                                    {
                                        try
                                        {
                                            showAdPopupCount = Integer.parseInt(spStored[1]);
                                        }
                                        catch (Exception e2)
                                        {
                                            e2.printStackTrace();
                                        }
                                    }

                                }
                                LogUtil.info(TAG, "\u4eca\u5929\u5f39\u7a97\u8981\u6c42\u5c55\u793a\u6b21\u6570  \u5df2\u5c55\u793a\u6b21\u6570\u2014\u2014>" + responseModel.result.num + " " + showAdPopupCount);
                                // Example: stored "<today>_2" with num 3 shows the popup and
                                // stores "<today>_3"; on the next launch 3 is not below 3, so
                                // nothing shows.
                                if (responseModel.result.num > showAdPopupCount)
                                {
                                    // The count is saved before the popup is built, so it rises
                                    // even if getActivity returns null.
                                    SpUtil.putValue(getActivity(), Extras.CURRENT_DATE_AD_SHOW_TIMES,
                                            StringUtils.getToday() + "_" + (showAdPopupCount + 1));
                                    if (getActivity() != null)
                                    {

                                        new AdPopup(getActivity(), rootView,
                                                responseModel.result.imgUrl, responseModel.result.jumpUrl);
                                    }
                                }
                            }

                        }
                    }

                });

        ProtoHelper.fetchSecurityKey(getApplicationContext());
    }

    // listener for the depth chart socket; posts every received depth snapshot as a sticky event
    private static class DepthWsListener extends WsEventListener
    {
        /**
         * Holds a strong reference to the activity, used to dismiss its loading dialog.
         */
        private final TabMainActivity activity;

        public DepthWsListener(TabMainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onMessage(ByteString bytes)
        {
            super.onMessage(bytes);
            try
            {
                // Binary frames are decoded as UTF-8 JSON; parse errors are only printed.
                DepthDataDao depthDataDao = new Gson().fromJson(bytes.utf8(), DepthDataDao.class);
                if (depthDataDao != null)
                {
                    // Posted sticky, so subscribers that register later still receive the latest
                    // snapshot.
                    EventBus.getDefault().postSticky(depthDataDao);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onOpen(Response response)
        {
            super.onOpen(response);
            LogUtil.info(TAG, "onOpen");
            // Dismisses the loading dialog on open, whatever wsType says.
            activity.dismissLoading();
        }

        @Override
        public void onReconnect()
        {
            super.onReconnect();
            LogUtil.info(TAG, "onReconnect");
        }

        @Override
        public void onClosed(int code, String reason)
        {
            super.onClosed(code, reason);
            LogUtil.info(TAG, "onClosed");
        }

        @Override
        public void onClosing(int code, String reason)
        {
            super.onClosing(code, reason);
            LogUtil.info(TAG, "onClosing");
        }

        @Override
        public void onFailure(Throwable t, Response response)
        {
            // Logs the response when there is one; the throwable itself is not logged.
            super.onFailure(t, response);
            if (response != null)
            {
                LogUtil.info(TAG, "onFailure->" + response.toString());
            }
            else
            {
                LogUtil.info(TAG, "onFailure");
            }
        }
    }

    /**
     * Opens the trade tab and one of its sub-pages when the intent asks for it.
     */
    private void judgeToTradePage(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        int positionIndex = intent.getIntExtra(Extras.TRADE_PAGE_POSITION, -1);
        LogUtil.info(TAG, "judgeToTradePage->" + positionIndex);
        // A missing extra gives -1, so only a non-negative index switches tabs.
        if (positionIndex < 0)
        {
            return;
        }

        setCurrentItem(TAB_THIRD);
        // The instanceof check also skips the call when the adapter has no fragment there; extra 1
        // opens TAB_THIRD and selects its sub-page 1.
        if (tabAdapter.getFragment(TAB_THIRD) instanceof TradeMarketPriceFragment)
        {
            ((TradeMarketPriceFragment) tabAdapter.getFragment(TAB_THIRD)).selectChildPage(positionIndex);
        }
    }

    private void handleSelectPosition(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        int position = intent.getIntExtra(Extras.SELECT_POSITION, -1);
        if (position != -1)
        {
            // The modulo wraps large indices: with 5 pages, position 7 selects page 2.
            currentPosition = position % tabAdapter.getCount();
            setCurrentItem(currentPosition);
            // A browser tab that is selected this way is refreshed with an empty argument array.
            if (tabAdapter.getFragment(currentPosition) instanceof BrowserFragment)
            {
                ((BrowserFragment) tabAdapter.getFragment(currentPosition)).refresh(new String[0]);
            }
        }
    }

    // adds (isAdd) or removes the given exchanges and sends the whole subscription list,
    // or reconnects when the market socket is not connected
    public void subscribeTradeExchange(List<String> subscribeExchangeList, boolean isAdd)
    {
        try
        {
            LogUtil.info(TAG, "subscribeTradeExchange->" + new Gson().toJson(subscribeExchangeList));
            if (marketWsManager == null || subscribeExchangeList == null || subscribedExchanges == null)
            {
                return;
            }

            // Removing an item only drops it from the saved list; the message sent below still
            // carries every remaining exchange, not just the change.
            for (int i = 0; i < subscribeExchangeList.size(); i++)
            {
                if (isAdd)
                {
                    if (!subscribedExchanges.contains(subscribeExchangeList.get(i)))
                    {
                        subscribedExchanges.add(subscribeExchangeList.get(i));
                    }
                }
                else
                {
                    if (subscribedExchanges.contains(subscribeExchangeList.get(i)))
                    {
                        subscribedExchanges.remove(subscribeExchangeList.get(i));
                    }
                }
            }
            if (marketWsManager.isConnected())
            {
                StringBuilder stringBuilder = new StringBuilder();
                // Joins the saved list with commas and no trailing comma: ["a","b","c"] becomes
                // "a,b,c".
                for (int i = 0; i < subscribedExchanges.size(); i++)
                {
                    stringBuilder.append(subscribedExchanges.get(i) + (i == subscribedExchanges.size() - 1 ? "" : ","));
                }
                LogUtil.info(TAG, "\u5f00\u59cb\u8ba2\u9605\u5b9e\u65f6\u6570\u636e->" + stringBuilder.toString());
                marketWsManager.send(stringBuilder.toString());
            }
            else
            {
                // A disconnected socket is reconnected instead, and its onOpen sends the updated
                // list.
                marketWsManager.reconnect();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
