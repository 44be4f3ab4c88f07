/*
 * Provides a null-safe check that a collection has at least one element.
 */
package app.config.util;

import java.util.Collection;

/**
 * Collection checks.
 */
public class ListUtil {

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }
}
