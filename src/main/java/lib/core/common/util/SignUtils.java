/*
 * One method supplies the timestamp and the other signs; the caller reads getTimestamp once and
 * passes the same value to sign and with the order, or the two will differ.
 */
package lib.core.common.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs an order with the security key the server issued.
 * <p>
 * Scheme: HMAC-SHA256, keyed with the UTF-8 bytes of the security key, over the UTF-8 message
 * {@code channel + "|" + account + "|" + price + "|" + timestamp}, where {@code channel} is the last path segment of
 * the socket URL the order goes to ("openpendingorder" or "modifypendingorder"), {@code price} is the order price as
 * typed (left out, i.e. the empty string, when {@code withPrice} is false) and {@code timestamp} is the decimal value of
 * {@link #getTimestamp()} sent with the order. The signature is the lowercase hex of the 32-byte MAC.
 */
public class SignUtils {

    /** Milliseconds since the epoch, sent with the order and signed with it. */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static String sign(String channelUrl, String account, String securityKey, String price, boolean withPrice, long timestamp) {
        // Example: ".../ws/openpendingorder" gives "openpendingorder"; a URL with no '/' keeps the
        // whole string, because lastIndexOf returns -1.
        String channel = channelUrl.substring(channelUrl.lastIndexOf('/') + 1);
        // Example: channel "openpendingorder", account "1001", withPrice false and timestamp 42
        // give "openpendingorder|1001||42"; the empty slot keeps all four fields in place.
        String message = channel + "|" + account + "|" + (withPrice ? price : "") + "|" + timestamp;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(securityKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns a negative byte into 0 to 255, so each byte gives exactly two
                // hex digits, 64 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions from getInstance and init are rethrown unchecked, so callers need
            // no try.
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }
}
