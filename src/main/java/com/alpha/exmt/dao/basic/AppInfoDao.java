/*
 * Reply holder whose result carries the app version info.
 */
package com.alpha.exmt.dao.basic;

import com.alpha.exmt.dao.BaseErr;

/**
 * Reply to the app info request.
 */
public class AppInfoDao extends BaseErr {
    public AppInfoEntity result;
}
