/*
 * Null and emptiness tests for lists; isEmpty is false for null, isNullOrEmpty true, and both test
 * null first, so list.isEmpty() never runs on null.
 */
package com.valravia.common.utils;

import java.util.List;

/**
 * Util class for list
 *
 */
public final class ListUtil {
    private ListUtil() {
        throw new UnsupportedOperationException("This Class can not be instantiated");
    }

    public static boolean isEmpty(List<?> list) {
        return !isNull(list) && list.isEmpty();
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return isNull(list) || list.isEmpty();
    }

    public static boolean isNull(List<?> list) {
        return list == null;
    }
}
