/*
 * Wraps the trading permission in result, beside BaseErr's error fields; callers compare
 * allowTrade with "111" as a string.
 */
package com.alpha.exmt.dao.user;

import com.alpha.exmt.dao.BaseErr;

/**
 * Reply to the user info request: whether the user may trade ("111" yes, "100" no).
 */
public class UserSimpleInfoDao extends BaseErr {
    public Result result;

    /** The data part of the reply. */
    public static class Result {
        public String allowTrade;
    }
}
