/*
 * Decides whether a user is logged in by reading AppCache on every call. Nothing is stored here,
 * so the answer follows the cache as it changes.
 */
package app.config.util;

import android.content.Context;

import com.alpha.exmt.dao.AppCache;

import app.common.core.util.StringUtils;

/**
 * Who is logged in: the user cached in AppCache with a non-empty token.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    /** The login state lives in AppCache, so one instance serves every context. */
    public static AccountManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        AppCache cache = AppCache.getInstance();
        // Returns false when the cache, its data root or the user info is null, or when the token
        // is empty.
        return cache != null && cache.cacheDataRoot != null && cache.cacheDataRoot.userInfoDao != null
                && StringUtils.isNotEmpty(cache.cacheDataRoot.userInfoDao.token);
    }

    /**
     * Gives the same answer as isLoggedIn.
     */
    public boolean isLogin() {
        return isLoggedIn();
    }
}
