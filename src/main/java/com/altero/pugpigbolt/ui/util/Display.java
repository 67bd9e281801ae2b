package com.altero.pugpigbolt.ui.util;

import com.altero.pugpigbolt.App;

/**
 * Conversions between dp and pixels with the screen's density.
 */
public class Display {

    public static int dpToPixels(int dp) {
        return Math.round(dp * App.getDevice().density());
    }

    public static float pixelToDp(int px) {
        return px / App.getDevice().density();
    }
}
