/*
 * Tests switching the socket line from the config page. A second stub server's ws URL is appended
 * to the stored ws list and both main sockets are disconnected. The KLine title then opens the
 * config page, which lists every http and ws domain. Tapping the new row shows a success toast,
 * sets ProtoBase's ws domain and reconnects both sockets there.
 */
package com.alpha.exmt.activity.config;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alpha.exmt.AppHost;
import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.activity.kline.KLineActivity;
import com.alpha.exmt.dao.common.ApiEntity;
import com.alpha.exmt.proto.ProtoBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.config.core.net.api.UrlType;
import app.config.core.util.store.ApiListStore;
import stub.server.StubServer;

import static org.junit.Assert.*;

public class ConfigPageActivityTest extends AppTestBase {
    @Test
    public void klineTitleOpensTheLinesAndATapMovesTheMainSocketsToTheNewWsDomain() throws Exception {
        login("80001234.t", "80001234");
        TabMainActivity main = startMain();
        // Port 0 takes any free port. The finally block closes this server even when an assertion
        // fails.
        StubServer other = StubServer.start(0);
        try {
            String otherWs = other.url().replace("http://", "ws://");
            List<ApiEntity> lines = ApiListStore.getApis(UrlType.ws.toString());
            ApiEntity line = new ApiEntity();
            line.domainUrl = otherWs;
            lines.add(line);
            // The list is saved before the config page is opened, so the page lists the added
            // line.
            ApiListStore.saveApis(lines, UrlType.ws.toString());
            // the current line drops
            main.marketWsManager.disconnect();
            main.personWsManager.disconnect();

            host.start(new Intent(app(), KLineActivity.class).putExtra("trade_exchange", "EURUSD"))
                    .findViewById(R.id.titleView).performClick();
            ConfigPageActivity page = (ConfigPageActivity) host.run(100);
            // The title tap starts the config page with a plain intent that carries no extras.
            assertNull(page.getIntent().getExtras());
            assertTrue(AppHost.texts(page.listLayout).containsAll(List.of(server.url(), server.url().replace("http://", "ws://"), otherWs)));
            // The added line was appended last, so it is the last row.
            View row = page.listLayout.getChildAt(page.listLayout.getChildCount() - 1);
            assertEquals(otherWs, ((TextView) row.findViewById(R.id.domainUrlTv)).getText().toString());
            row.performClick();
            assertEquals(page.getString(R.string.config_switch_success), ShadowToast.getTextOfLatestToast());
            host.run(1500);
            assertEquals(otherWs, ProtoBase.domainConfig.wsDomain);
            assertTrue(main.marketWsManager.isConnected() && main.personWsManager.isConnected());
            // The LifecycleHelper log shows "connect " + domain + "price", which proves the market
            // socket reconnected to the new domain.
            assertTrue(ShadowLog.getLogsForTag("LifecycleHelper").stream().anyMatch(l -> l.msg.equals("connect " + otherWs + "price")));
        } finally {
            other.close();
        }
    }
}
