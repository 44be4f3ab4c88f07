/*
 * Saves each domain list as Gson JSON under the settings key LOCAL_API_LIST + "_" + type, and
 * reads it back as a list that is never null. After a save, the current domain is kept if the list
 * contains it: the ws domain for type "ws", the http domain for any other string. Otherwise the
 * list's first entry becomes current through ProtoBase.switchDomain.
 */
package app.config.core.util.store;

import android.content.Context;

import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.dao.common.ApiEntity;
import com.alpha.exmt.proto.ProtoBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.config.core.net.api.UrlType;
import app.constants.Extras;

/**
 * The server's domain lists, one per UrlType, kept in the settings; saving a list makes its first
 * domain current when the current one is not in it.
 */
public class ApiListStore {

    public static void saveApis(List<ApiEntity> apis, String type) {
        Context context = BaseApplication.getContext();
        SpUtil.putValue(context, key(type), new Gson().toJson(apis));
        ProtoBase.DomainConfig domains = ProtoBase.currentDomains();
        String current = UrlType.ws.toString().equals(type) ? domains.wsDomain : domains.httpDomain;
        for (ApiEntity api : apis) {
            // Matching ignores case and a single trailing slash, so "X/" and "x" count as the same
            // domain.
            if (sameDomain(api.domainUrl, current)) {
                return;
            }
        }
        // An empty list is still saved, but the current domain stays as it was.
        if (!apis.isEmpty()) {
            ProtoBase.switchDomain(context, apis.get(0).domainUrl);
        }
    }

    public static List<ApiEntity> getApis(String type) {
        String json = SpUtil.getString(BaseApplication.getContext(), key(type), "");
        List<ApiEntity> apis = StringUtils.isEmpty(json) ? null
                : new Gson().<List<ApiEntity>>fromJson(json, new TypeToken<List<ApiEntity>>() {}.getType());
        // Both missing JSON and a null parse result give a new, mutable empty list.
        return apis != null ? apis : new ArrayList<>();
    }

    private static String key(String type) {
        return Extras.LOCAL_API_LIST + "_" + type;
    }

    private static boolean sameDomain(String a, String b) {
        return a != null && b != null && strip(a).equalsIgnoreCase(strip(b));
    }

    private static String strip(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
