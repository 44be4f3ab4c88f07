/*
 * Reply holder whose result wraps the list of server addresses, each an ApiEntity.
 */
package com.alpha.exmt.dao.common;

import com.alpha.exmt.dao.BaseErr;

import java.util.List;

/**
 * Reply to the domain list request.
 */
public class ApiListDao extends BaseErr {
    public Result result;

    /** The data part of the reply. */
    public static class Result {
        public List<ApiEntity> list;
    }
}
