/*
 * Shows a title and a block of detail text, taken either from the launching intent's extras or
 * from a later push message. Details containing <p> or <span> are rendered as HTML, and other text
 * is shown as-is. A push whose noticeTypeId is "1" and that carries details replaces the content
 * and sets shouldGoHome. From then on, both the back arrow and the system back start
 * TabMainActivity as the screen closes.
 */
package com.alpha.exmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alpha.exmt.Base.BaseActivity;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;

import app.common.core.push.message.IntentUtils;
import app.common.core.util.StringUtils;
import app.common.core.util.LogUtil;
import app.constants.Extras;
import com.google.gson.Gson;

public class SimpleDataIndicateActivity extends BaseActivity {
    public static final String TAG = "SimpleDataIndicateActivity";
    public TextView contentTv;
    /**
     * Set only by onMessage. Once true it stays true for the life of this instance.
     */
    public boolean shouldGoHome = false;

    @Override
    public void initData() {
        super.initData();
        // With no extras, nothing is shown and the title keeps its layout default.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        LogUtil.info(TAG, (new Gson()).toJson(getIntent().getExtras().toString()));
        Bundle bundle = getIntent().getExtras();
        // A missing title falls back to the R.string.title resource. Missing details become "",
        // which showDataView leaves undisplayed.
        String title = bundle.getString(Extras.TITLE, getString(R.string.title));
        String details = bundle.getString(Extras.DETAILS, "");
        showDataView(title, details);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        contentTv = findViewById(R.id.contentTv);

        // 我选择的返回事件
        initBackButton();
    }

    private void initBackButton() {
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main screen is started before finish, so it opens in place of this one
                // rather than returning to whatever was below.
                if (shouldGoHome) {
                    SimpleDataIndicateActivity.this.startActivity(
                            new Intent(SimpleDataIndicateActivity.this.getContext(), TabMainActivity.class)
                    );
                }
                SimpleDataIndicateActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The main screen is started afterwards, with the same
        // result as the back arrow.
        super.onBackPressed();
        if (shouldGoHome) {
            SimpleDataIndicateActivity.this.startActivity(
                    new Intent(SimpleDataIndicateActivity.this.getContext(), TabMainActivity.class)
            );
        }
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String noticeTypeId = IntentUtils.getExtra(intent, "noticeTypeId");
        final String details = IntentUtils.getExtra(intent, Extras.DETAILS);

        // Only notice type "1" with non-empty details changes the screen. Any other push is
        // ignored here.
        if (StringUtils.isNotEmpty(noticeTypeId) && "1".equals(noticeTypeId)) {
            if (StringUtils.isNotEmpty(details)) {
                shouldGoHome = true;
                final String title = IntentUtils.getStringExtra(intent, Extras.TITLE);
                // Views are touched only on the UI thread, and the push callback may arrive
                // elsewhere, so the update is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDataView(title, details);
                    }
                });
            }
        }
    }

    @Override
    public void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_simple_data_indicate);
    }

    private void showDataView(String title, String details) {
        LogUtil.info(TAG, "initDataView title——>" + title);
        LogUtil.info(TAG, "initDataView details——>" + details);

        // 设置title
        setTitleText(title);

        // 设置details
        if (StringUtils.isNotEmpty(details)) {
            // For example, "<p>Hi</p>" is rendered as the paragraph "Hi", while "<b>Hi</b>" has
            // neither tag and appears literally with its brackets.
            if (details.contains("<p>") || details.contains("<span>")) {
                contentTv.setText(Html.fromHtml(details));
            } else {
                contentTv.setText(details);
            }
        }
    }
}
