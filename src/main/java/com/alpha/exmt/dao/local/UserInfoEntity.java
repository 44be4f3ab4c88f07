/*
 * Parses the user JSON a web page sends, compares its token and account with the user already
 * cached in AppCache, saves the new user, and then posts an AccountChangeEvent only if either
 * value differs. Saving always happens once parsing succeeds, even when nothing changed.
 */
package com.alpha.exmt.dao.local;

import com.alpha.exmt.dao.AppCache;
import com.alpha.exmt.dao.eventbus.AccountChangeEvent;
import com.google.gson.Gson;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * The logged-in user as the web pages hand it over (token and trading account); an empty token means logged out.
 */
public class UserInfoEntity {
    public String token;
    public String account;

    public String getAccount() {
        return account;
    }

    /**
     * Stores the user the page sends (JSON) as the current one; when the login changes
     * (another token or account, or none) an AccountChangeEvent is posted.
     */
    public static void transferToUserInfoDaoDataAndSave(String json) {
        UserInfoEntity userInfo;
        try {
            // Malformed JSON throws inside Gson, and the stored user is left untouched.
            userInfo = new Gson().fromJson(json, UserInfoEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Gson yields null for empty input, which is ignored in the same way.
        if (userInfo == null) {
            return;
        }
        AppCache cache = AppCache.getInstance();
        // The cached user is dereferenced without a null check, so a user object, even one with
        // empty fields, must already be in the cache.
        UserInfoEntity old = cache.cacheDataRoot.userInfoDao;
        // Objects.equals treats two nulls as equal, so null to null is no change, while null to ""
        // counts as a change and posts the event.
        boolean changed = !Objects.equals(old.token, userInfo.token) || !Objects.equals(old.account, userInfo.account);
        // Saved before the event is posted, so subscribers that read the cache when they handle it
        // find the new user.
        cache.saveUserInfo(userInfo);
        if (changed) {
            EventBus.getDefault().post(new AccountChangeEvent());
        }
    }
}
