package com.welmeza.fun.base;

public class Constants {
    /**
     * The display width in pixels, set by BaseApplication at start.
     */
    public static int DISPLAYW;
}
