/*
 * Extends GradientDrawable with an outline that can be switched on and off while its width and
 * colour are kept. Each setter stores its field and then reapplies all three, so they may be
 * called in any order.
 */
package cn.uc.gamesdk.ui.drawable;

import android.graphics.drawable.GradientDrawable;

/**
 * A rounded rectangle in one colour, outlined while the stroke is enabled. The corner radii are
 * four x/y pairs from the top-left, clockwise.
 */
public class RoundRectDrawable extends GradientDrawable {

    private float strokeWidth;
    private int strokeColor;
    private boolean strokeEnabled;

    public RoundRectDrawable(int color) {
        setColor(color);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateStroke();
    }

    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
        updateStroke();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateStroke();
    }

    private void updateStroke() {
        // A width of 0 draws no outline.
        setStroke(strokeEnabled ? Math.round(strokeWidth) : 0, strokeColor);
    }
}
