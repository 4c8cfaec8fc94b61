package com.welmeza.fun.utils;

public class Utils {
    /**
     * Pads 0 to 9 with a leading zero; other values are not padded.
     */
    public static String unitFormat(int i) {
        if (i >= 0 && i < 10) {
            return "0" + i;
        }
        return "" + i;
    }
}
