/*
 * Sends the security-info request through ProtoBase. A reply carrying a result is saved as JSON
 * text under security_info. A static flag records that a successful fetch happened, so later calls
 * without force return at once.
 */
package app.config.service.security;

import android.content.Context;

import com.alpha.exmt.dao.BaseErr;
import com.alpha.exmt.proto.ProtoBase;
import com.google.gson.JsonObject;

import app.common.core.util.LogUtil;
import app.common.core.util.SpUtil;

/**
 * Keeps the logged-in user's security info (e.g. whether Google authentication is bound) in the
 * setting {@code security_info}, refreshed from the server.
 */
public class SecurityInfoManager {
    public static final String TAG = "SecurityInfoManager";
    public static final String SP_SECURITY_INFO = "security_info";

    /**
     * Set only after a successful reply that has a result; a failed request leaves it false, so
     * the next call tries again. Calls made before the first reply arrives each send their own
     * request.
     */
    private static boolean loaded = false;

    /** Fetches the security info and stores it; without force, only when it was not fetched yet. */
    public static void getSecurityInfoFromServerAsync(Context context, boolean force) {
        if (!force && loaded) {
            return;
        }
        // The application context is captured so the pending callback does not keep the calling
        // screen alive.
        final Context appContext = context.getApplicationContext();
        new ProtoBase().request(new SecurityInfoParams(), new ProtoBase.ResponseCallback<SecurityInfoDao>() {
            @Override
            public void onSuccess(SecurityInfoDao dao) {
                if (dao != null && dao.result != null) {
                    loaded = true;
                    // toString renders the object as JSON text, replacing whatever was stored
                    // before.
                    SpUtil.putValue(appContext, SP_SECURITY_INFO, dao.result.toString());
                }
            }

            @Override
            public void onFailure(String msg, SecurityInfoDao dao) {
                LogUtil.d(TAG, "getSecurityInfo failed: " + msg);
            }
        });
    }

    /** Body of the security-info request (no fields). */
    public static class SecurityInfoParams extends ProtoBase.Params {
        public SecurityInfoParams() {
            super(ProtoBase.PATH_SECURITY_INFO);
        }
    }

    /** Reply: {code, msg, result: {googleBind ...}}; the result is kept as it comes. */
    public static class SecurityInfoDao extends BaseErr {
        public JsonObject result;
    }
}
