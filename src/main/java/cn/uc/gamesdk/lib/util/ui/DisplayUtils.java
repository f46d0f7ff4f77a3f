/*
 * Converts dp to pixels and tells whether the screen is in landscape.
 */
package cn.uc.gamesdk.lib.util.ui;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Display helpers. They take no Context, so they read the system's display metrics and
 * configuration.
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds positive results: 11 dp at density 1.5 is 16.5, giving
        // 17.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
