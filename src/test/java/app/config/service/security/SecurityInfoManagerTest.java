/*
 * Checks that a 32-character lowercase hex security key is stored once the main screen starts,
 * while the security info stays empty until a login. A second login fetches the info from the stub
 * server, and an OK activity result on the main screen fetches it again after it was cleared.
 */
package app.config.service.security;

import android.app.Activity;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.TabMainActivity;

import org.junit.Test;

import app.common.core.util.SpUtil;

import static org.junit.Assert.*;

public class SecurityInfoManagerTest extends AppTestBase {
    private static String info() {
        return SpUtil.getString(app(), SecurityInfoManager.SP_SECURITY_INFO, "");
    }

    @Test
    public void keyAtStartAndInfoAfterLoginAndResultOk() {
        login("654.t", "654");
        TabMainActivity main = startMain();
        assertTrue(SpUtil.getString(app(), "security_key", "").matches("[0-9a-f]{32}"));
        assertEquals("", info());
        login("655.t", "655");
        host.run(1000);
        assertEquals("{\"googleBind\":\"0\"}", info());

        // The stored info is cleared first, so the next assertion can only pass through a fresh
        // fetch.
        SpUtil.putValue(app(), SecurityInfoManager.SP_SECURITY_INFO, "");
        main.onActivityResult(7, Activity.RESULT_OK, null);
        host.run(1000);
        assertEquals("{\"googleBind\":\"0\"}", info());
    }
}
