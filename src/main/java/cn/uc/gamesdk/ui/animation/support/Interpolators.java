/*
 * Hands out one shared AccelerateDecelerateInterpolator, created once when the class loads, to
 * every caller.
 */
package cn.uc.gamesdk.ui.animation.support;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class Interpolators {

    private static final Interpolator STANDARD = new AccelerateDecelerateInterpolator();

    /**
     * The standard ease-in-out curve.
     */
    public static Interpolator standard() {
        return STANDARD;
    }
}
