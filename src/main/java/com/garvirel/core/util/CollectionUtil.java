/*
 * Null-safe check that a collection has at least one element.
 */
package com.garvirel.core.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean notEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
