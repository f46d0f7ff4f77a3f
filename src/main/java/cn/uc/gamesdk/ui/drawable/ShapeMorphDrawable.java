/*
 * Animates a shape of straight segments between fixed frames. A Builder gathers the settings, and
 * build copies them into final fields. setCurrentIndex either copies a frame into shown at once,
 * or snapshots shown into from and schedules the step runnable through the drawable callback.
 * Animation therefore runs only while a Callback such as a view is set. Each step blends from
 * toward the target and then reschedules itself, moves on to the next frame when looping, or
 * stops; draw turns shown into a path.
 */
package cn.uc.gamesdk.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import cn.uc.gamesdk.ui.animation.support.Interpolators;

/**
 * Draws one frame of line segments and morphs from what it shows into another frame. A segment
 * that starts where the one before it ended goes on with the same outline, so a filled drawable
 * fills the shape that the outline closes.
 */
public class ShapeMorphDrawable extends Drawable {

    /**
     * About 60 steps a second; the default 300 ms morph takes about 19 of them.
     */
    private static final long FRAME_DELAY = 16;

    /**
     * Points are x/y pairs, fractions of the bounds inside the padding, taken two points at a
     * time as line segments. The colour entries are held for the caller; the drawable paints with
     * its own colour.
     */
    public static class Frame {

        final float[] points;
        final int[] colors;

        public Frame(float[] points, int[] colors) {
            this.points = points;
            this.colors = colors;
        }
    }

    public static class Builder {

        private Frame[] frames;
        private long duration = 300;
        private int startIndex;
        private Interpolator interpolator = Interpolators.standard();
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private float strokeWidth;
        private boolean filled = true;
        private boolean looping;
        private Paint.Cap strokeCap = Paint.Cap.ROUND;
        private int color = Color.WHITE;

        public Builder setFrames(Frame[] frames) {
            this.frames = frames;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public Builder setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        public Builder setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setFilled(boolean filled) {
            this.filled = filled;
            return this;
        }

        public Builder setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public Builder setStrokeCap(Paint.Cap strokeCap) {
            this.strokeCap = strokeCap;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public ShapeMorphDrawable build() {
            return new ShapeMorphDrawable(this);
        }
    }

    private final Frame[] frames;
    private final long duration;
    private final Interpolator interpolator;
    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingRight;
    private final boolean looping;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reset and reused on every draw, so drawing allocates no new Path.
     */
    private final Path path = new Path();
    // The points on screen, and where the running morph started from.
    private final float[] shown;
    private final float[] from;
    private int currentIndex;
    private long startTime;
    private boolean running;

    private final Runnable step = new Runnable() {

        @Override
        public void run() {
            // Elapsed time over duration, capped at 1. With 300 ms, 150 ms in gives 0.5, which the
            // standard curve keeps at 0.5, so a point going from 0.2 to 0.6 shows 0.4.
            float fraction = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
            float t = interpolator.getInterpolation(fraction);
            float[] to = frames[currentIndex].points;
            for (int i = 0; i < shown.length; i++) {
                shown[i] = from[i] + (to[i] - from[i]) * t;
            }
            invalidateSelf();
            if (fraction < 1f) {
                // Each step schedules only the next one, so one chain runs until the duration is
                // reached.
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            } else if (looping) {
                // Starts a new morph from the finished frame to the next, wrapping: with three
                // frames, 2 goes to 0. This repeats until stop or a change without animation.
                setCurrentIndex((currentIndex + 1) % frames.length, true);
            } else {
                running = false;
            }
        }
    };

    private ShapeMorphDrawable(Builder builder) {
        frames = builder.frames;
        duration = builder.duration;
        interpolator = builder.interpolator;
        paddingLeft = builder.paddingLeft;
        paddingTop = builder.paddingTop;
        paddingRight = builder.paddingRight;
        looping = builder.looping;
        paint.setColor(builder.color);
        paint.setStyle(builder.filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        paint.setStrokeWidth(builder.strokeWidth);
        paint.setStrokeCap(builder.strokeCap);
        currentIndex = builder.startIndex;
        // Cloned so that writing shown leaves the frame's own array intact; every frame needs at
        // least this many points, since all copies use this length.
        shown = frames[currentIndex].points.clone();
        from = new float[shown.length];
    }

    /**
     * The frames drawn with round caps at a stroke width of twice the radius.
     */
    public static ShapeMorphDrawable create(float radius, Frame[] frames) {
        // Round caps reach half the stroke width past each end, so each segment is a capsule of
        // the given radius and a zero-length one is a dot.
        return new Builder().setFrames(frames).setStrokeWidth(radius * 2).build();
    }

    public int getFrameCount() {
        return frames.length;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Without animation the frame shows at once; with it, what is shown morphs into the frame
     * over the duration, a step each scheduled through the callback.
     */
    public void setCurrentIndex(int index, boolean animate) {
        // Cancelling first keeps a single chain of steps, so a new target replaces a running morph
        // instead of competing with it.
        unscheduleSelf(step);
        currentIndex = index;
        running = animate;
        if (animate) {
            // Starting from what is on screen lets a morph begin part-way through another without
            // a jump.
            System.arraycopy(shown, 0, from, 0, shown.length);
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(step, startTime + FRAME_DELAY);
        } else {
            System.arraycopy(frames[index].points, 0, shown, 0, shown.length);
        }
        invalidateSelf();
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
        unscheduleSelf(step);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float left = bounds.left + paddingLeft;
        float top = bounds.top + paddingTop;
        float width = bounds.width() - paddingLeft - paddingRight;
        // Only the top padding comes off the height, so y = 1 lands on the bottom edge. With 45 x
        // 45 bounds and padding of 10 on the left, top and right, the point (0.5, 0.5) maps to
        // (22.5, 27.5).
        float height = bounds.height() - paddingTop;
        path.reset();
        // Four floats make one segment; a trailing group of fewer than four is skipped.
        for (int i = 0; i + 3 < shown.length; i += 4) {
            // A segment joins the previous one only when its start equals the previous end
            // exactly. During a morph that holds only where both frames share the point, since
            // both ends are blended with the same t.
            if (i == 0 || shown[i] != shown[i - 2] || shown[i + 1] != shown[i - 1]) {
                path.moveTo(left + shown[i] * width, top + shown[i + 1] * height);
            }
            path.lineTo(left + shown[i + 2] * width, top + shown[i + 3] * height);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // This alpha replaces the alpha of the colour set through the Builder.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
