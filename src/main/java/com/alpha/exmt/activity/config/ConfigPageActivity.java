/*
 * Shows the stored HTTP and ws API domains as two sections of rows and marks the rows that match
 * ProtoBase's current domains. A tap switches ProtoBase to that domain, posts ExchangeWsEvent for
 * EventBus subscribers, shows a toast and rebuilds the whole list. The screen sets its own content
 * in onCreate, after BaseActivity's hooks have already run.
 */
package com.alpha.exmt.activity.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.exmt.Base.BaseActivity;
import com.alpha.exmt.R;
import com.alpha.exmt.dao.common.ApiEntity;
import com.alpha.exmt.dao.eventbus.ExchangeWsEvent;
import com.alpha.exmt.proto.ProtoBase;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.common.core.util.LogUtil;
import app.common.core.util.ToastUtils;
import app.config.core.net.api.UrlType;
import app.config.core.util.store.ApiListStore;

/** The server line page: lists the saved API and ws domains; a tap makes one current and posts ExchangeWsEvent. */
public class ConfigPageActivity extends BaseActivity
{
    public static final String TAG = "ConfigPageActivity";

    public LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_page);
        listLayout = findViewById(R.id.configListLl);
        findViewById(R.id.configBackTv).setOnClickListener(v -> finish());
        showDomains();
    }

    public void showDomains()
    {
        // Clearing first lets the same method serve both the first fill and every redraw after a
        // switch.
        listLayout.removeAllViews();
        ProtoBase.DomainConfig current = ProtoBase.currentDomains();
        List<ApiEntity> httpApis = ApiListStore.getApis(UrlType.http.toString());
        List<ApiEntity> wsApis = ApiListStore.getApis(UrlType.ws.toString());
        // A single message header appears only when both lists are empty; a single empty list just
        // drops its own section.
        if (httpApis.isEmpty() && wsApis.isEmpty())
        {
            addHeader(R.string.config_no_domains);
            return;
        }
        addSection(R.string.config_http_domains, httpApis, current.httpDomain);
        addSection(R.string.config_ws_domains, wsApis, current.wsDomain);
    }

    private void addSection(int title, List<ApiEntity> apis, String currentDomain)
    {
        if (apis.isEmpty())
        {
            return;
        }
        addHeader(title);
        for (ApiEntity api : apis)
        {
            // Inflating with attachToRoot false gives the row listLayout's layout params, and
            // addView below attaches it.
            View row = LayoutInflater.from(this).inflate(R.layout.item_config_domain, listLayout, false);
            ((TextView) row.findViewById(R.id.domainUrlTv)).setText(api.domainUrl);
            row.findViewById(R.id.domainCurrentTv).setVisibility(
                    sameDomain(api.domainUrl, currentDomain) ? View.VISIBLE : View.GONE);
            // A tap passes the row's own domain, so tapping the current domain switches to it
            // again and posts the event again.
            row.setOnClickListener(v -> select(api.domainUrl));
            listLayout.addView(row);
        }
    }

    private void addHeader(int title)
    {
        TextView header = new TextView(this);
        header.setText(title);
        // Converts 12 dp to pixels; at density 2.0, for example, this gives 24 px on the sides and
        // top and 12 px at the bottom.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding / 2);
        listLayout.addView(header);
    }

    /** Makes the domain current and tells the screens that hold sockets. */
    public void select(String domainUrl)
    {
        LogUtil.d(TAG, "select->" + domainUrl);
        ProtoBase.switchDomain(getApplicationContext(), domainUrl);
        EventBus.getDefault().post(new ExchangeWsEvent());
        ToastUtils.show(this, getString(R.string.config_switch_success));
        // The list is redrawn after the switch, so the current marker moves to the tapped row when
        // currentDomains now reports that domain.
        showDomains();
    }

    private static boolean sameDomain(String a, String b)
    {
        // Either null gives false; otherwise case and one trailing slash are ignored, so "ABC/"
        // matches "abc".
        return a != null && b != null && strip(a).equalsIgnoreCase(strip(b));
    }

    private static String strip(String url)
    {
        // Removes only one slash, so "x//" becomes "x/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
