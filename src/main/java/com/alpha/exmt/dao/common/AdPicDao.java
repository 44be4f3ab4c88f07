/*
 * Reply holder for the ad picture; num, the daily show limit, keeps the int default 0 when nothing
 * sets it.
 */
package com.alpha.exmt.dao.common;

import com.alpha.exmt.dao.BaseErr;

/**
 * Reply to the ad picture request: picture, link, and how many times a day it may show.
 */
public class AdPicDao extends BaseErr {
    public Result result;

    /** The data part of the reply. */
    public static class Result {
        public String imgUrl;
        public String jumpUrl;
        public int num;
    }
}
