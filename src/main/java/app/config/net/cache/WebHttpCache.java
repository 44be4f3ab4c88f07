/*
 * Lazily creates a single 10 MiB OkHttp disk cache in the web_http_cache folder of the cache
 * directory. Every method is synchronized on the class, so start, stop and cache may be called
 * from any thread.
 */
package app.config.net.cache;

import com.alpha.exmt.Base.BaseApplication;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;

/**
 * The disk cache of the app's HTTP client: opened when the main screen starts, written out when it pauses.
 */
public class WebHttpCache {
    private static final long MAX_SIZE = 10L * 1024 * 1024;
    private static Cache cache;

    public static synchronized void start() {
        if (cache == null) {
            cache = new Cache(new File(BaseApplication.getContext().getCacheDir(), "web_http_cache"), MAX_SIZE);
        }
    }

    public static synchronized void stop() {
        if (cache != null) {
            try {
                // Only flushes: the cache stays open, so cache() keeps returning it and a later
                // start reuses it.
                cache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The open cache, or null before start. */
    public static synchronized Cache cache() {
        return cache;
    }
}
