/*
 * Argument guards that throw on null, empty or wrong-length byte arrays, strings and lists; the
 * stricter checks call the looser ones first, so a null input always fails with the null error
 * before any length test.
 */
package com.valravia.common.utils;

import java.util.List;

/**
 * Util class to verify input values
 *
 */
public final class ArgsUtil {

    private ArgsUtil() {

    }

    public static void checkThenThrowIfNull(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("The parameter bytes is null");
        }
    }

    public static void checkThenThrowIfNull(String str) {
        if (str == null) {
            throw new NullPointerException("The parameter bytes is null");
        }
    }

    /**
     * A null list is reported with IllegalArgumentException here, not NullPointerException as in
     * the array and string overloads.
     */
    public static void checkThenThrowIfNull(List<?> list) {
        if (ListUtil.isNull(list)) {
            throw new IllegalArgumentException("The parameter list is null");
        }
    }


    public static void checkThenThrowIfBlank(byte[] bytes) {
        checkThenThrowIfNull(bytes);
        if (bytes.length == 0) {
            throw new IllegalArgumentException("The parameter bytes is blank");
        }
    }

    /**
     * Checks run in order: null, empty, negative length, then mismatch. A length of 0 can never
     * pass, because an empty array is rejected first; a 4-byte array passes with length 4 and
     * throws with 3.
     */
    public static void checkThenThrow4FixLength(byte[] bytes, int length) {
        checkThenThrowIfBlank(bytes);

        if (length < 0) {
            throw new IndexOutOfBoundsException("The parameter length is a invalid length");
        }

        if (bytes.length != length) {
            throw new IllegalArgumentException("The parameter length of bytes is fixed with the " +
                    "parameter length");
        }
    }

    /**
     * An empty string passes when length is 0, and a negative length simply fails the comparison.
     */
    public static void checkThenThrow4FixLength(String str, int length) {
        checkThenThrowIfNull(str);
        if (str.length() != length) {
            throw new IllegalArgumentException("The parameter length of string is fixed with the " +
                    "parameter length");
        }
    }
}
