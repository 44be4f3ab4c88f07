package app.config.service.security;

import android.app.Activity;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.TabMainActivity;
import com.alpha.exmt.dao.BaseErr;
import com.alpha.exmt.dao.GetGoogleVerifyCodeDao;
import com.alpha.exmt.proto.ProtoBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.common.core.network.GoogleVerifyRequest;
import app.common.core.util.SpUtil;

import static com.alpha.exmt.activity.validation.GoogleCodeBuildActivityTest.totp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SecurityInfoManagerTest extends AppTestBase {
    private final List<String> secrets = new ArrayList<>();

    @Test
    public void securityKeyAtStartAndSecurityInfoAfterLoginAndResultOk() throws Exception {
        login("654.t", "654");
        TabMainActivity main = startMain();
        assertTrue(SpUtil.getString(app(), "security_key", "").matches("[0-9a-f]{16,}"));

        login("655.t", "655");
        host.run(1000);
        assertEquals("{\"googleBind\":\"0\"}", SpUtil.getString(app(), SecurityInfoManager.SP_SECURITY_INFO, ""));

        new GoogleVerifyRequest().execute(new GoogleVerifyRequest.RequestParams(), new ProtoBase.ResponseCallback<GetGoogleVerifyCodeDao>() {
            public void onSuccess(GetGoogleVerifyCodeDao dao) {
                secrets.add(dao.result.secret);
            }

            public void onFailure(String msg, GetGoogleVerifyCodeDao dao) {
            }
        });
        host.run(1000);
        new GoogleVerifyRequest().execute(new GoogleVerifyRequest.VerifyParams("bind", totp(secrets.get(0))), new ProtoBase.ResponseCallback<BaseErr>() {
            public void onSuccess(BaseErr dao) {
                main.onActivityResult(7, Activity.RESULT_OK, null);
            }

            public void onFailure(String msg, BaseErr dao) {
            }
        });
        host.run(1500);
        assertEquals("{\"googleBind\":\"1\"}", SpUtil.getString(app(), SecurityInfoManager.SP_SECURITY_INFO, ""));
    }
}
