/*
 * Launch screen that decides where the app goes first. If it is not the root of its task it
 * finishes at once. Otherwise it starts fetching the server address list, which is stored in the
 * background as separate http and ws lists. It then routes a mall deep link straight onward, opens
 * the guide when needed, or for a logged-in user with a saved splash image shows an ad with a
 * five-second countdown. Any remaining case waits two seconds and opens TabMainActivity. The
 * delayed message and the countdown are the two pending jumps, and onDestroy clears both.
 */
package com.alpha.exmt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alpha.exmt.Base.BaseActivity;
import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.dao.common.ApiEntity;
import com.alpha.exmt.dao.common.ApiListDao;
import com.alpha.exmt.proto.ProtoBase;

import app.config.core.net.ApiRequest;
import app.config.core.net.api.UrlType;
import app.common.core.util.StringUtils;
import app.common.core.util.AppUtils;
import app.config.util.AccountManager;
import app.config.core.util.language.LanguageUtil;
import app.common.core.util.LogUtil;
import app.config.core.util.store.ApiListStore;
import app.common.core.util.SpUtil;
import app.constants.Extras;
import com.bumptech.glide.Glide;
import app.display.statusbar.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * App启动页
 */
public class WelcomeActivity extends BaseActivity {
    public static final String TAG = "WelcomeActivity";
    /**
     * Delay used by delayJump when no splash ad is shown.
     */
    public final int delayMs = 2000;
    public LinearLayout skipLl;
    public FrameLayout skipFl;
    public TextView secondTv;
    public ImageView bgIv;
    public CountDownTimer countDownTimer;
    /**
     * The ad countdown lasts this long, with a tick every 1000 ms.
     */
    public final int countdownMs = 5000;
    public LottieAnimationView lottieView;
    public boolean handled = false;

    @Override
    public void initView() {
        super.initView();
        initStatusBar();
        // When another activity already sits below this one in the task, it finishes without
        // fetching or routing.
        if (!isTaskRoot()) {
            LogUtil.debug(TAG, "不是根activity，直接finish");
            finish();
            return;
        }
        LogUtil.debug(TAG, "是根activity，走启动流程");
        initViews();
        initLaunch();
    }

    private void initStatusBar() {
        // The layout is set here, so initViews and everything after it depend on this running
        // first.
        setContentView(R.layout.activity_welcome);
        try {
            StatusBarHelper.setImmersive(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        skipFl = findViewById(R.id.skipFl);
        skipLl = findViewById(R.id.skipLl);
        secondTv = findViewById(R.id.secondTv);
        bgIv = findViewById(R.id.bgIv);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending jump message, so goToMain cannot fire after the activity is gone.
        jumpHandler.removeCallbacksAndMessages(null);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    private void goToMain() {
        startActivity(new Intent(WelcomeActivity.this, TabMainActivity.class));
        finish();
    }

    private void startCountDown() {
        countDownTimer = new CountDownTimer(countdownMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer seconds are rounded up. For example, 4998 ms left shows "5 s" and 1200
                // ms shows "2 s".
                secondTv.setText((millisUntilFinished / 1000 + 1) + " s");
            }

            @Override
            public void onFinish() {
                goToMain();
            }
        };
        countDownTimer.start();
    }


    private void delayJump() {
        LogUtil.info(TAG, "language——>" + LanguageUtil.getLanguage(getApplicationContext()));
        // Only the delay matters, because handleMessage ignores the message's what value.
        jumpHandler.sendEmptyMessageDelayed(0, delayMs);
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler delivers to the
     * main looper.
     */
    public Handler jumpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            goToMain();
        }
    };


    /**
     * 拉取接口地址列表
     */
    private void fetchApiList() {
        LogUtil.debug(TAG, "fetchApiList");
        ApiRequest apiListRequest = new ApiRequest();
        apiListRequest.request(new ApiRequest.ApiParams(), new ProtoBase.ResponseCallback<ApiListDao>() {
            @Override
            public void onSuccess(final ApiListDao apiListDao) {
                LogUtil.debug(TAG, "fetchApiList onSuccess");

                // A missing body or list saves nothing, and the previously stored addresses stay
                // in place.
                if (apiListDao == null || apiListDao.result == null || apiListDao.result.list == null) {
                    return;
                }

                List<ApiEntity> httpApis = new ArrayList<>();
                List<ApiEntity> wsApis = new ArrayList<>();
                for (int i = 0; i < apiListDao.result.list.size(); i++) {
                    ApiEntity entity = apiListDao.result.list.get(i);
                    if (entity != null && !TextUtils.isEmpty(entity.domainUrl)) {
                        // Entries are sorted by URL prefix, using the lowercased UrlType string.
                        // Empty URLs, null entries and URLs matching neither prefix are dropped.
                        if (entity.domainUrl.startsWith(UrlType.http.toString().toLowerCase())) {
                            httpApis.add(entity);
                        } else if (entity.domainUrl.startsWith(UrlType.ws.toString().toLowerCase())) {
                            wsApis.add(entity);
                        }
                    }
                }
                // Both lists are saved even when empty, replacing whatever was stored under each
                // key.
                ApiListStore.saveApis(httpApis, UrlType.http.toString());
                ApiListStore.saveApis(wsApis, UrlType.ws.toString());
            }

            // Failures are ignored, and routing continues without waiting for this request.
            @Override
            public void onFailure(String msg, ApiListDao info) {
            }
        });
    }


    private void initLaunch() {
        // 程序的启动流程，是从WelecomeActivity开始的
        fetchApiList();

        // 如果是商城中打开的，直接跳转到主页。
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String mallTag = uri.getQueryParameter(Extras.MallKeys.MALL_TAG);
            LogUtil.info(TAG, "mallTag->" + mallTag);

            // A matching mall tag skips the guide and the ad, and this screen finishes whether or
            // not the main screen is opened.
            if (StringUtils.isNotEmpty(mallTag) && mallTag.equals(Extras.MallKeys.FROM_MALL)) {
                if (shouldOpenMain()) {
                    startActivity(new Intent(getContext(), TabMainActivity.class));
                }
                finish();
                return;
            }
        }

        // 判断是否需要展示引导页
        if (AppUtils.shouldShowGuide(getApplicationContext())) {
            LogUtil.debug(TAG, "需要跳转至引导页");
            startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
            finish();
        } else {
            // Only logged-in users can see the splash ad. Everyone else takes the plain delayed
            // jump.
            if (AccountManager.getInstance(BaseApplication.getContext()).isLoggedIn()) {

                // 获取广告图片地址
                String splashPicUrl = SpUtil.getString(getApplicationContext(), Extras.SP_SPLASH_PIC_URL, "");

                // A missing or empty image URL falls back to the two-second jump.
                if (!StringUtils.isNotEmpty(splashPicUrl)) {
                    delayJump();
                } else {
                    LogUtil.info(TAG, "广告图片的地址——>" + splashPicUrl);
                    skipFl.setVisibility(View.VISIBLE);
                    Glide.with(this).load(splashPicUrl).centerCrop().into(bgIv);
                    startCountDown();

                    // 点击图片，跳转至指定url
                    bgIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The jump URL is read at tap time. If it is empty, the tap does
                            // nothing and the countdown keeps running.
                            String jumpUrl = SpUtil.getString(
                                    getApplicationContext(), Extras.SP_SPLASH_JUMP_URL, "");

                            if (StringUtils.isNotEmpty(jumpUrl)) {
                                startActivity(
                                        new Intent(WelcomeActivity.this, TabMainActivity.class)
                                                .putExtra(Extras.SP_SPLASH_JUMP_URL, jumpUrl)
                                );

                                // Cancelling stops onFinish from opening a second main screen
                                // after this one has started it.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }

                                finish();
                            }

                        }
                    });

                    skipFl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 停止倒计时，进入主界面
                            if (countDownTimer != null) {
                                // Calling onFinish directly opens the main screen now, and cancel
                                // stops the scheduled one. Nulling the field makes further taps do
                                // nothing.
                                countDownTimer.onFinish();
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                        }
                    });
                }

            } else {
                // 跳转至首页
                delayJump();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.debug(TAG, "onWindowFocusChanged->" + hasFocus);
        if (hasFocus) {
            // Reapplies immersive mode whenever focus returns. This call is not wrapped in
            // try/catch.
            StatusBarHelper.setImmersive(this, true);
        }
    }

}
