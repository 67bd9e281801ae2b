package com.altero.pugpigbolt.ui.util;

import android.content.res.Resources;

/**
 * Conversions between dp and pixels with the screen's density.
 */
public class Display {

    public static int dpToPixels(int dp) {
        return Math.round(dp * density());
    }

    public static float pixelToDp(int px) {
        return px / density();
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
