/*
 * init only serializes ProtoBase.currentDomains() with Gson and writes that JSON to the debug log
 * under TAG.
 */
package app.config.core.net.api;

import com.alpha.exmt.proto.ProtoBase;
import com.google.gson.Gson;

import app.common.core.util.LogUtil;

/**
 * First-run setup of the network: loads the current server line from the settings into
 * ProtoBase.domainConfig (storing the shipped API address when none is set).
 */
public class AppInitHelper {
    public static final String TAG = "AppInitHelper";

    public static void init() {
        LogUtil.d(TAG, "domains " + new Gson().toJson(ProtoBase.currentDomains()));
    }
}
