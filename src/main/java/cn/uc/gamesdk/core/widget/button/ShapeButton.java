/*
 * Draws a ShapeMorphDrawable over the view's background and morphs it to the frame chosen by an
 * integer state it observes. setShapeDrawable must come before the button is added as an observer,
 * because onChanged reads the drawable's frame count.
 */
package cn.uc.gamesdk.core.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.uc.gamesdk.lib.binding.ObservableValue;
import cn.uc.gamesdk.lib.binding.core.observer.ValueObserver;
import cn.uc.gamesdk.ui.drawable.ShapeMorphDrawable;

/**
 * A pressable button that draws its shape over the background and morphs it to follow a state:
 * state s shows frame s modulo the frame count.
 */
public class ShapeButton extends View implements ValueObserver<Integer> {

    private ShapeMorphDrawable shapeDrawable;

    public ShapeButton(Context context) {
        super(context);
        setClickable(true);
    }

    public void setShapeDrawable(ShapeMorphDrawable drawable) {
        shapeDrawable = drawable;
        // With no callback the drawable's scheduleSelf and invalidateSelf would reach no view.
        drawable.setCallback(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shapeDrawable != null) {
            // Bounds are set on every draw, so the shape always spans the button's current size.
            shapeDrawable.setBounds(0, 0, getWidth(), getHeight());
            shapeDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the shape lets its scheduled morph steps redraw the button.
        return super.verifyDrawable(who) || who == shapeDrawable;
    }

    public void onAttached(ObservableValue<Integer> property) {
        onChanged(property, property.getValue());
    }

    @Override
    public void onChanged(ObservableValue<Integer> property, Integer value) {
        // A null or negative state changes nothing.
        if (value != null && value >= 0) {
            // With a two-frame drawable, state 3 morphs to frame 1 and state 0 to frame 0.
            shapeDrawable.setCurrentIndex(value % shapeDrawable.getFrameCount(), true);
        }
    }
}
