/*
 * Mixes two colors channel by channel by a fraction, giving an opaque color between them.
 */
package com.welmeza.fun.utils;

import android.graphics.Color;

public class LinearGradientUtil {

    private int mStartColor;
    private int mEndColor;


    public LinearGradientUtil(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
    }


    public void setStartColor(int startColor) {
        this.mStartColor = startColor;
    }


    public void setEndColor(int endColor) {
        this.mEndColor = endColor;
    }


    public int getColor(float fraction) {
        // Both colors' alpha is ignored; the result is always fully opaque.
        int a = 255;
        // Adding 0.5 before truncating rounds, e.g. red 0 to 255 at 0.5: 127.5 + 0.5 = 128.
        int r = (int) (Color.red(mStartColor) + ((Color.red(mEndColor) - Color.red(mStartColor)) * fraction + 0.5));
        int g = (int) (Color.green(mStartColor) + ((Color.green(mEndColor) - Color.green(mStartColor)) * fraction + 0.5));
        int b = (int) (Color.blue(mStartColor) + ((Color.blue(mEndColor) - Color.blue(mStartColor)) * fraction + 0.5));
        return Color.argb(a, r, g, b);
    }


}
