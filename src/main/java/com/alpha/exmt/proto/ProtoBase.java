/*
 * Builds every server call. currentDomains supplies the API address from settings; each body is
 * serialized with Gson and posted to that address plus its path; the token comes from AppCache;
 * and the reply is parsed into the dao type read from the callback's generic superclass. The
 * OkHttp client is created lazily and rebuilt whenever WebHttpCache hands out a different cache.
 * All callbacks are posted to the main looper, so callers may touch views in them. domainConfig is
 * shared static state that every request rereads from settings.
 */
package com.alpha.exmt.proto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.dao.AppCache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.common.core.util.LogUtil;
import app.common.core.util.SpUtil;
import app.common.core.util.StringUtils;
import app.config.net.cache.WebHttpCache;
import app.constants.ApiConstants;
import app.constants.Extras;
import app.constants.SocketUrls;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one HTTP client (OkHttp, JSON with Gson): posts a request to the current API address
 * with the logged-in token and hands the parsed reply to a {@link ResponseCallback} on the main thread.
 */
public class ProtoBase {
    public static final String TAG = "ProtoBase";

    /** The API address the app ships with; the setting sp_current_api_address overrides it. */
    public static final String DEFAULT_HTTP_DOMAIN = "https://api.trading.example/";
    /** The setting that holds the current WebSocket domain (default: SocketUrls.BASE_WS_URL). */
    public static final String SP_CURRENT_WS_ADDRESS = "sp_current_ws_address";
    /** The header that carries the logged-in token. */
    public static final String HEADER_TOKEN = "token";

    // Every HTTP path of the server, relative to the API address; every request is a POST of a JSON body.
    public static final String API = "api/";
    public static final String PATH_DOMAIN_LIST = API + "domainList";
    public static final String PATH_APP_INFO = API + "appInfo";
    public static final String PATH_AD_PIC = API + "adPic";
    public static final String PATH_SECURITY_KEY = API + "securityKey";
    public static final String PATH_SECURITY_INFO = API + "securityInfo";
    public static final String PATH_USER_INFO = API + "userInfo";
    public static final String PATH_SELECTION_LIST = API + "selection/list";
    public static final String PATH_SELECTION_ADD = API + "selection/add";
    public static final String PATH_SELECTION_REMOVE = API + "selection/remove";
    public static final String PATH_SYMBOL_INFO = API + "symbolInfo";
    public static final String PATH_PENDING_ORDER = API + "pendingOrder";
    public static final String PATH_GOOGLE_SECRET = API + "google/secret";
    public static final String PATH_GOOGLE_VERIFY = API + "google/verify";

    /**
     * Content type of every request body.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One Gson for both directions; it skips the transient Params.path when writing bodies.
     */
    private static final Gson GSON = new Gson();
    /**
     * Created lazily and replaced by client(); always obtain it through that method.
     */
    private static OkHttpClient client;

    /** The current http and ws domains, as the settings hold them. */
    public static DomainConfig domainConfig = new DomainConfig();

    /** The current server line: the API address and the WebSocket domain. */
    public static class DomainConfig {
        /**
         * These defaults hold only until currentDomains first runs.
         */
        public String httpDomain = DEFAULT_HTTP_DOMAIN;
        public String wsDomain = SocketUrls.BASE_WS_URL;
    }

    /** The outcome of a request: the parsed dao, or the server's message with the dao (null on a network error). */
    public abstract static class ResponseCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onFailure(String msg, T dao);
    }

    /** A request body that knows its path; the path itself is not sent. */
    public abstract static class Params {
        /**
         * Marked transient, which Gson leaves out when it serializes the subclass as the body.
         */
        public final transient String path;

        protected Params(String path) {
            this.path = path;
        }
    }

    /** Reads the current domains from the settings into domainConfig (storing the shipped address when none is set). */
    public static synchronized DomainConfig currentDomains() {
        // Synchronized because post and wsUrl call this from any thread and it rewrites the shared
        // domainConfig.
        Context context = BaseApplication.getContext();
        String http = SpUtil.getString(context, Extras.SP_CURRENT_API_ADDRESS, "");
        // On first run the shipped address is written back, so later reads of the setting find it.
        if (StringUtils.isEmpty(http)) {
            http = DEFAULT_HTTP_DOMAIN;
            SpUtil.putValue(context, Extras.SP_CURRENT_API_ADDRESS, http);
        }
        String ws = SpUtil.getString(context, SP_CURRENT_WS_ADDRESS, "");
        domainConfig.httpDomain = http;
        // An empty ws setting falls back to the built-in socket base without storing it.
        domainConfig.wsDomain = StringUtils.isEmpty(ws) ? SocketUrls.BASE_WS_URL : ws;
        return domainConfig;
    }

    /** Makes a domain current: a ws(s) address becomes the socket domain, any other the API address. */
    public static synchronized void switchDomain(Context context, String domainUrl) {
        String key = domainUrl.startsWith("ws") ? SP_CURRENT_WS_ADDRESS : Extras.SP_CURRENT_API_ADDRESS;
        SpUtil.putValue(context, key, domainUrl);
        // Refreshes domainConfig at once so the next request or socket URL uses the new line.
        currentDomains();
    }

    /** A socket URL of SocketUrls resolved against the current ws domain. */
    public static String wsUrl(String url) {
        // Only URLs built on SocketUrls.BASE_WS_URL are rewritten: BASE_WS_URL + "quote" becomes
        // the current ws domain, with a slash added if missing, followed by "quote". Other URLs
        // and null come back unchanged.
        if (url != null && url.startsWith(SocketUrls.BASE_WS_URL)) {
            return withSlash(currentDomains().wsDomain) + url.substring(SocketUrls.BASE_WS_URL.length());
        }
        return url;
    }

    /** The shared OkHttp client (also used for the sockets), with the web HTTP cache while it runs. */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        // Compared by reference: when WebHttpCache returns another instance, or null, a new client
        // with that cache is built from the old one, sharing its connection pool and settings.
        if (client.cache() != WebHttpCache.cache()) {
            client = client.newBuilder().cache(WebHttpCache.cache()).build();
        }
        return client;
    }

    /** Adds the logged-in user's token, if any. */
    public static void addToken(Request.Builder builder) {
        AppCache cache = AppCache.getInstance();
        // Every link is checked, so before login or with an empty token the request goes out
        // without the header.
        if (cache.cacheDataRoot != null && cache.cacheDataRoot.userInfoDao != null
                && StringUtils.isNotEmpty(cache.cacheDataRoot.userInfoDao.token)) {
            builder.header(HEADER_TOKEN, cache.cacheDataRoot.userInfoDao.token);
        }
    }

    public <T> void request(Params params, ResponseCallback<T> callback) {
        // Short form: sends the token and sets no tag.
        post(params.path, params, true, null, callback);
    }

    public <T> void request(Params params, boolean withToken, String tag, ResponseCallback<T> callback) {
        post(params.path, params, withToken, tag, callback);
    }

    /**
     * Posts the body as JSON to the path; a reply whose code is 200 goes to onSuccess, any other to
     * onFailure with its msg and the parsed dao, a network error to onFailure with null.
     */
    public <T> void post(String path, Object body, boolean withToken, String tag, final ResponseCallback<T> callback) {
        // Resolved up front so the reply can be parsed on OkHttp's thread; see responseType.
        final Type type = responseType(callback);
        Request request;
        try {
            Request.Builder builder = new Request.Builder()
                    .url(withSlash(currentDomains().httpDomain) + path)
                    .post(RequestBody.create(JSON, GSON.toJson(body != null ? body : new JsonObject())));
            if (withToken) {
                addToken(builder);
            }
            if (StringUtils.isNotEmpty(tag)) {
                // The tag is stored on the OkHttp request, where it can be read back from the
                // Call.
                builder.tag(tag);
            }
            request = builder.build();
        } catch (RuntimeException e) {
            fail(callback, e.getMessage(), null);
            return;
        }
        LogUtil.d(TAG, "post " + request.url());
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d(TAG, "failure " + call.request().url() + " " + e);
                // Some IOExceptions carry no message, so their toString is used instead.
                fail(callback, e.getMessage() != null ? e.getMessage() : e.toString(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T dao;
                int code;
                String msg;
                try {
                    // An empty body parses to JsonNull, and getAsJsonObject then throws, which
                    // lands in the catch.
                    String text = response.body() != null ? response.body().string() : "";
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    dao = GSON.fromJson(json, type);
                    // A code field in the body wins over the HTTP status: HTTP 200 with
                    // {"code":401} counts as a failure, while a body without code uses the status
                    // itself.
                    code = json.has("code") ? json.get("code").getAsInt() : response.code();
                    JsonElement m = json.get("msg");
                    // A missing or JSON-null msg becomes an empty string.
                    msg = m != null && !m.isJsonNull() ? m.getAsString() : "";
                } catch (Exception e) {
                    // Any parse problem, including a non-object body, reports the HTTP status with
                    // a null dao.
                    fail(callback, "HTTP " + response.code() + " " + e.getMessage(), null);
                    return;
                } finally {
                    // Closed in every case, after the body has been read into text.
                    response.close();
                }
                if (code == ApiConstants.SUCCESS_CODE) {
                    final T result = dao;
                    onMain(() -> callback.onSuccess(result));
                } else {
                    fail(callback, msg, dao);
                }
            }
        });
    }

    private static <T> void fail(final ResponseCallback<T> callback, final String msg, final T dao) {
        onMain(() -> callback.onFailure(msg, dao));
    }

    private static void onMain(Runnable runnable) {
        // A new Handler per call is enough, since it only posts to the shared main looper.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String withSlash(String domain) {
        // Both "host" and "host/" become "host/", so paths are written without a leading slash.
        return domain.endsWith("/") ? domain : domain + "/";
    }

    /** The dao class: the type argument the callback's class gives ResponseCallback. */
    private static Type responseType(Object callback) {
        // Walks up the class chain, so an anonymous subclass of a subclass of
        // ResponseCallback<Foo> still finds Foo. When no class in the chain extends
        // ResponseCallback with a type argument, the reply is parsed as a plain JsonObject.
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResponseCallback.class) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return JsonObject.class;
    }
}
