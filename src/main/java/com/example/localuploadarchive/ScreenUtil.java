/*
 * Converts dp and 750-px design sizes to pixels from the system display metrics, rounding to
 * nearest.
 */
package com.example.localuploadarchive;

import android.content.res.Resources;

/**
 * Converts design sizes to pixels with the screen's display metrics.
 */
public class ScreenUtil {
    public static int dip2px(int dp) {
        // Adding 0.5 before truncating rounds positive sizes: 10dp at density 2.75 gives 27.5 +
        // 0.5, so 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Scales a size from a 750px-wide design to the screen's width.
     */
    public static int getPixelWith750(int px) {
        return (int) (px * Resources.getSystem().getDisplayMetrics().widthPixels / 750f + 0.5f);
    }
}
