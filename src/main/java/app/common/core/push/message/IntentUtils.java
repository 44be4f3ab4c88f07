/*
 * Three interchangeable aliases for reading one push field; all delegate to PushParser.getString,
 * so they return the same value, or null when the field is missing.
 */
package app.common.core.push.message;

import android.content.Intent;

import app.common.core.push.parser.PushParser;

/**
 * Fields of a push message Intent under the names the screens use; PushParser reads them.
 */
public class IntentUtils {

    public static String getString(Intent intent, String key) {
        return PushParser.getString(intent, key);
    }

    public static String getExtra(Intent intent, String key) {
        return PushParser.getString(intent, key);
    }

    public static String getStringExtra(Intent intent, String key) {
        return PushParser.getString(intent, key);
    }
}
