/*
 * Keeps every setting in one private preferences file opened through the application context. It
 * picks the typed getter or putter from the runtime class of the default or the value.
 */
package app.common.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alpha.exmt.Base.BaseApplication;

/**
 * The app's settings in one SharedPreferences file; the type of a value follows its default (String, Integer, Boolean, Long, Float).
 */
public class SpUtil {
    private static final String FILE_NAME = "exmt_settings";

    /** A null context (e.g. a detached screen) falls back to the application's. */
    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context.getApplicationContext() : BaseApplication.getContext();
        if (c == null) c = context;
        return c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defValue) {
        SharedPreferences sp = prefs(context);
        Object value;
        // For example, get(ctx, "n", 0) reads an int and get(ctx, "n", "") reads a String; if the
        // stored type differs, SharedPreferences throws ClassCastException.
        if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else {
            // Any other default, or null, reads a String, so T must then be String or the cast
            // fails at the caller.
            value = sp.getString(key, defValue == null ? null : String.valueOf(defValue));
        }
        return (T) value;
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Other types are stored as their text and read back only as Strings.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context, key, defValue);
    }

    public static <T> T getValue(Context context, String key, T defValue) {
        return get(context, key, defValue);
    }

    public static void putValue(Context context, String key, Object value) {
        put(context, key, value);
    }
}
