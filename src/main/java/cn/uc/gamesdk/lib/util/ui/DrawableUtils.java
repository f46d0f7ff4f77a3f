/*
 * Builds a background that swaps between two drawables while pressed.
 */
package cn.uc.gamesdk.lib.util.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

    /**
     * Shows pressed while the view is pressed and normal otherwise.
     */
    public static Drawable createSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        // The first matching entry wins and the empty set matches every state, so the pressed
        // entry must come first.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[0], normal);
        return selector;
    }
}
