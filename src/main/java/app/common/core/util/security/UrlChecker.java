/*
 * Accepts only http or https URLs that have a host. That host must equal, or be a subdomain of,
 * the web base URL's host minus its first label; otherwise it must equal the host of the stored
 * current API address.
 */
package app.common.core.util.security;

import android.net.Uri;

import com.alpha.exmt.Base.BaseApplication;

import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.constants.WebUrls;

/**
 * Whether a page may receive the user's token: its host is the app's web domain (or a subdomain of it) or the current API server's host.
 */
public class UrlChecker {

    public static boolean isTrusted(String url) {
        if (StringUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        if (host == null || !("https".equals(scheme) || "http".equals(scheme))) return false;
        String webHost = Uri.parse(WebUrls.WEB_BASE_URL).getHost();
        // Drops everything up to and including the first dot, so a three-label host keeps its last
        // two labels. A host without a dot stays whole, because indexOf returns -1.
        String webDomain = webHost.substring(webHost.indexOf('.') + 1);
        if (host.equals(webDomain) || host.endsWith("." + webDomain)) return true;
        String apiHost = Uri.parse(SpUtil.getString(BaseApplication.getContext(), "sp_current_api_address", "")).getHost();
        return host.equals(apiHost);
    }
}
