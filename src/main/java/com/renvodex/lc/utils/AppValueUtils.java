package com.renvodex.lc.utils;

public class AppValueUtils {

    /**
     * 0 for text that is not a whole number.
     */
    public static int String2Int(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
