/*
 * Opens a websocket to the order-book address as soon as the view is set up, and sends one fixed
 * JSON request when the connection opens. Binary frames are parsed as DepthDataDao and passed to
 * the DepthFragment embedded in the layout. Text frames are only logged. Two buttons reconnect or
 * disconnect the shared wsClient, and onDestroy disconnects it and clears it. startBtn, stopBtn,
 * depthFragment and wsClient are all assigned in initView, and initData uses the buttons, so
 * initView must run first.
 */
package com.alpha.exmt.activity;

import android.view.View;
import android.widget.Button;

import com.alpha.exmt.Base.BaseFragmentActivity;
import com.alpha.exmt.R;
import com.alpha.exmt.activity.trade.depth.DepthFragment;
import com.alpha.exmt.dao.kline.depth.DepthDataDao;

import app.constants.SocketUrls;
import app.common.core.util.LogUtil;
import app.config.net.ws.LifecycleHelper;
import app.config.net.ws.WsFactory;
import app.config.net.ws.listener.WsEventListener;

import okhttp3.Response;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleActivity extends BaseFragmentActivity {
    public Button startBtn;
    public Button stopBtn;

    /**
     * Intentionally empty: the layout is set directly with setContentView in initView.
     */
    @Override
    public void setContentLayout(int layoutId) {

    }

    /**
     * 行情数据推送的网络连接
     */
    public LifecycleHelper wsClient;
    public String tag = "SimpleActivity";

    public DepthFragment depthFragment;


    private void initWebSocket() {
        LogUtil.debug(tag, "initWs");
        // WsFactory.connect returns the LifecycleHelper that later drives connect, disconnect and
        // send. Every callback below first calls its super implementation and then logs.
        wsClient = WsFactory.connect(this, SocketUrls.ORDER_BOOK_URL, new WsEventListener() {
            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                LogUtil.debug(tag, "onOpen");
                try {
                    // periodType is only logged. The payload that sendKLineMessage builds is the
                    // same for any argument.
                    sendKLineMessage("1day");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
                LogUtil.debug(tag, "onClosing");
            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                LogUtil.print(tag + " onMessage->" + text);
            }

            @Override
            public void onBytesMessage(ByteString byteString) {
                super.onBytesMessage(byteString);
                // byteString.utf8() is called twice, once here for the log and once again for parsing
                // below.
                LogUtil.print(tag + " onMessage ByteString->" + byteString.utf8());

                try {
                    // The frame is decoded as UTF-8 and mapped onto DepthDataDao. A malformed
                    // frame, or depthFragment being null, is caught and printed, so the socket
                    // keeps running.
                    DepthDataDao coinDepthInfo = new com.google.gson.Gson().fromJson(byteString.utf8(), DepthDataDao.class);
                    depthFragment.refreshData(coinDepthInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onReconnect() {
                super.onReconnect();
                LogUtil.debug(tag, "onReconnect");
            }

            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
                LogUtil.debug(tag, "onClosed");
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
                // response may be null on failure, for example when no HTTP response was ever
                // received.
                if (response != null) {
                    LogUtil.debug(tag, "onFailure->" + response.toString());
                } else {
                    LogUtil.debug(tag, "onFailure");
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field makes the button handlers and sendKLineMessage skip their calls after
        // destroy.
        if (wsClient != null) {
            wsClient.disconnect();
            wsClient = null;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Start reconnects the existing client. If onDestroy has already cleared wsClient, taps do
        // nothing.
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wsClient != null) {
                    LogUtil.debug(tag, "onclick startConnect");
                    wsClient.connect();
                }
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wsClient != null) {
                    LogUtil.debug(tag, "onclick stopConnect");
                    wsClient.disconnect();
                }
            }
        });

    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_simple);

        startBtn = findViewById(R.id.startBtn);
        stopBtn = findViewById(R.id.stopBtn);

        // The fragment is declared in activity_simple, so it can be looked up only after
        // setContentView.
        depthFragment = (DepthFragment) getSupportFragmentManager().findFragmentById(R.id.depthFragment);

        initWebSocket();
    }


    /**
     * 发送分时数据
     */
    private void sendKLineMessage(String periodType) throws JSONException {
        LogUtil.debug(tag, "sendKLineMessage——>" + periodType);

        JSONObject jb = new JSONObject();
        jb.put("SYMBOL", "USDJPY");
        jb.put("PERIOD", "5");
        // All times are whole seconds sent as strings, covering the last 86400 seconds. For
        // example, a clock of 90,000,000 ms gives TIMETO "90000" and TIMEFROM "3600".
        jb.put("TIMEFROM", (System.currentTimeMillis() / 1000 - 86400) + "");
        jb.put("TIMETO", System.currentTimeMillis() / 1000 + "");
        jb.put("TIMESIGN", "0");
        jb.put("MODE", "2");

        // The request is sent only once wsClient has been assigned. Otherwise it is built and
        // discarded.
        if (wsClient != null) {
            LogUtil.debug(tag, "message->" + jb.toString());
            wsClient.send(jb.toString());
        }
    }

}
