/*
 * Pads a one-digit value, int or string, to two characters with a leading zero: 7 becomes "07",
 * while 12 stays "12".
 */
package com.valravia.common.utils;

/**
 * Util class for String
 *
 */
public final class StringUtil {
    private StringUtil() {
        throw new UnsupportedOperationException();
    }

    public static String prefixAdd0(int n) {
        return (n < 10 ? "0" : "") + n;
    }

    public static String prefixAdd0(String num) {
        return num.length() == 1 ? "0" + num : num;
    }
}
