/*
 * Process-wide singleton that holds the logged-in user. getInstance creates it lazily and reloads
 * the user from preferences whenever BaseApplication.getContext returns a context other than the
 * one it was loaded with. saveUserInfo replaces the user and writes it back as JSON under
 * USER_INFO_WHOLE_DAO.
 */
package com.alpha.exmt.dao;

import android.content.Context;

import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.dao.local.UserInfoEntity;
import com.google.gson.Gson;

import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.constants.Extras;

/**
 * In-memory cache of who is logged in (the user and token), loaded from and saved to the preferences.
 */
public class AppCache {
    private static AppCache instance;

    public CacheDataRoot cacheDataRoot = new CacheDataRoot();
    // the application the cache was loaded for; a new one (a new process) reloads it
    private Context owner;

    /** What the cache holds. */
    public static class CacheDataRoot {
        /**
         * Never null after a load or a save, because a null user is replaced by an empty entity.
         */
        public UserInfoEntity userInfoDao = new UserInfoEntity();
    }

    public static synchronized AppCache getInstance() {
        if (instance == null) {
            instance = new AppCache();
        }
        Context context = BaseApplication.getContext();
        // The comparison is by reference: the same context skips the reload, and a null context
        // leaves the cache unloaded with the default empty user.
        if (context != null && context != instance.owner) {
            instance.load(context);
        }
        return instance;
    }

    /** Replaces the cached user and saves it. */
    public synchronized void saveUserInfo(UserInfoEntity userInfo) {
        cacheDataRoot.userInfoDao = userInfo != null ? userInfo : new UserInfoEntity();
        // Before any load owner is null, so the user is kept in memory but not written to
        // preferences.
        if (owner != null) {
            SpUtil.put(owner, Extras.USER_INFO_WHOLE_DAO, new Gson().toJson(cacheDataRoot.userInfoDao));
        }
    }

    private void load(Context context) {
        owner = context;
        UserInfoEntity userInfo = null;
        String json = SpUtil.getString(context, Extras.USER_INFO_WHOLE_DAO, "");
        if (StringUtils.isNotEmpty(json)) {
            try {
                // Unreadable JSON is logged and the cache falls back to an empty user.
                userInfo = new Gson().fromJson(json, UserInfoEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cacheDataRoot.userInfoDao = userInfo != null ? userInfo : new UserInfoEntity();
    }
}
