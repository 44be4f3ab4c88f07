/*
 * Resolves a push field in two steps: a direct Intent extra of any type wins and is turned into
 * text; otherwise the JSON body is parsed and searched.
 */
package app.common.core.push.parser;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads a field of a push message handed over in an Intent: an extra of that name, else the field in the
 * "extra" object of the message's JSON "body" (as the push service delivers it).
 */
public class PushParser {

    public static String getString(Intent intent, String key) {
        if (intent == null) return null;
        Bundle extras = intent.getExtras();
        if (extras == null) return null;
        Object value = extras.get(key);
        if (value != null) return String.valueOf(value);
        String body = extras.getString("body");
        if (body == null) return null;
        // Malformed JSON, a body that is not an object, or a field that is an object or array all
        // throw RuntimeExceptions, which end in null.
        try {
            JsonObject message = JsonParser.parseString(body).getAsJsonObject();
            // Without an "extra" object the field is looked up at the top level of the body: for
            // key "id", both {"extra":{"id":5}} and {"id":5} give "5".
            JsonObject extra = message.has("extra") && message.get("extra").isJsonObject()
                    ? message.getAsJsonObject("extra") : message;
            JsonElement field = extra.get(key);
            return field == null || field.isJsonNull() ? null : field.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
