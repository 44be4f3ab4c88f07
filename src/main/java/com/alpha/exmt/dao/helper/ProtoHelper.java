/*
 * Requests the order-signing key with an empty SecurityKeyParams body. When the reply holds a
 * non-empty key, it stores that key in preferences under Extras.SECURITY_KEY. Callers get no
 * result back; a failure is only logged and leaves any key stored earlier in place.
 */
package com.alpha.exmt.dao.helper;

import android.content.Context;

import com.alpha.exmt.dao.BaseErr;
import com.alpha.exmt.proto.ProtoBase;

import app.common.core.util.LogUtil;
import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.constants.Extras;

/**
 * Fetches the logged-in user's order-signing key and stores it as {@code security_key}.
 */
public class ProtoHelper {
    public static final String TAG = "ProtoHelper";

    public static void fetchSecurityKey(Context context) {
        // The callback keeps only the application context, so a reply that comes late does not
        // hold on to the caller's context.
        final Context appContext = context.getApplicationContext();
        new ProtoBase().request(new SecurityKeyParams(), new ProtoBase.ResponseCallback<SecurityKeyDao>() {
            @Override
            public void onSuccess(SecurityKeyDao dao) {
                // An empty or missing key does not overwrite the stored one.
                if (dao != null && dao.result != null && StringUtils.isNotEmpty(dao.result.securityKey)) {
                    SpUtil.putValue(appContext, Extras.SECURITY_KEY, dao.result.securityKey);
                }
            }

            @Override
            public void onFailure(String msg, SecurityKeyDao dao) {
                LogUtil.d(TAG, "fetchSecurityKey failed: " + msg);
            }
        });
    }

    /** Body of the security-key request (no fields). */
    public static class SecurityKeyParams extends ProtoBase.Params {
        public SecurityKeyParams() {
            // The path passed to Params selects the endpoint; the body adds no fields.
            super(ProtoBase.PATH_SECURITY_KEY);
        }
    }

    /** Reply: {code, msg, result: {securityKey}}. */
    public static class SecurityKeyDao extends BaseErr {
        public Result result;

        public static class Result {
            public String securityKey;
        }
    }
}
