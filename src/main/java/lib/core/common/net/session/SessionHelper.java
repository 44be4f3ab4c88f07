/*
 * Logs out in two steps: it replaces the stored user with an empty JSON object and blanks the
 * saved security key, so the session and the order-signing key go together.
 */
package lib.core.common.net.session;

import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.dao.local.UserInfoEntity;

import app.common.core.util.SpUtil;
import app.constants.Extras;

/**
 * Ends the login session: the stored user (token, account) and its signing key are dropped.
 */
public class SessionHelper {

    public static void clear() {
        // an empty user is the logged-out state; storing it posts AccountChangeEvent when someone was logged in
        UserInfoEntity.transferToUserInfoDaoDataAndSave("{}");
        SpUtil.putValue(BaseApplication.getContext(), Extras.SECURITY_KEY, "");
    }
}
