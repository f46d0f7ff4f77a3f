/*
 * Builds an update panel: a row holding a morphing shape button and a custom progress bar, with a
 * centered white message line underneath. bind wires an UpdateViewModel into it. Visibility
 * changes play slide, fade and scale enter or exit sets. Progress values drive the bar's animated
 * fill, state values either step or stop the bar's looping loading glyph, and the message is bound
 * straight to the text view. The enterAnimation and exitAnimation fields are shared by show, hide
 * and the visibility observer, so that each new visibility change can cancel whichever animation
 * is still running.
 */
package cn.uc.gamesdk.core.updategame;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.updategame.model.UpdateViewModel;
import cn.uc.gamesdk.core.widget.button.ShapeButton;
import cn.uc.gamesdk.core.widget.res.ResourceLoader;
import cn.uc.gamesdk.lib.binding.ObservableValue;
import cn.uc.gamesdk.lib.binding.core.observer.ValueObserver;
import cn.uc.gamesdk.lib.util.ui.DisplayUtils;
import cn.uc.gamesdk.lib.util.ui.DrawableUtils;
import cn.uc.gamesdk.ui.animation.support.AnimationListenerAdapter;
import cn.uc.gamesdk.ui.animation.support.Interpolators;
import cn.uc.gamesdk.ui.drawable.RoundRectDrawable;
import cn.uc.gamesdk.ui.drawable.ShapeMorphDrawable;

/**
 * Update progress panel: a shape button and an animated progress bar on one row, with a message line below.
 */
public class UpdateProgressView extends LinearLayout {

    /**
     * Sizes below are in dp and are converted with DisplayUtils.dpToPx where they are used;
     * ANIMATION_DURATION is in milliseconds and applies to each part of the enter and exit sets.
     */
    private static final int BAR_HEIGHT = 12;
    private static final int BUTTON_SIZE = 45;
    private static final int TOP_MARGIN_SMALL = 4;
    private static final int TOP_MARGIN_LARGE = 8;
    private static final int BOTTOM_MARGIN_SMALL = 10;
    private static final int BOTTOM_MARGIN_LARGE = 20;
    private static final long ANIMATION_DURATION = 300;

    /**
     * Mirrors the model's progress into the bar: the current value when attached, then each later
     * change. setProgress clamps the value and animates toward it.
     */
    ValueObserver<Integer> progressListener = new ValueObserver<Integer>() {

        public void onAttached(ObservableValue<Integer> property) {
            progressBar.setProgress(property.getValue());
        }

        @Override
        public void onChanged(ObservableValue<Integer> property, Integer value) {
            progressBar.setProgress(value);
        }
    };
    /**
     * Null states are ignored. Any other state is reduced by updateProgressIndicator to either
     * stepping or stopping the loading glyph, both when attached and on each change.
     */
    ValueObserver<Integer> stateListener = new ValueObserver<Integer>() {

        public void onAttached(ObservableValue<Integer> property) {
            if (property.getValue() != null) {
                updateProgressIndicator(property.getValue());
            }
        }

        @Override
        public void onChanged(ObservableValue<Integer> property, Integer value) {
            if (value != null) {
                updateProgressIndicator(value);
            }
        }
    };
    /**
     * Hold the set currently playing on this view, or null. exitAnimation is also cleared by
     * hide's end listener, so a non-null value means an exit has not finished.
     */
    private Animation enterAnimation;
    private Animation exitAnimation;
    /**
     * onAttached does nothing, so the value present at bind time plays no animation; only later
     * changes animate the panel in or out.
     */
    ValueObserver<Integer> visibilityListener = new ValueObserver<Integer>() {

        public void onAttached(ObservableValue<Integer> property) {
        }

        @Override
        public void onChanged(ObservableValue<Integer> property, Integer value) {
            if (value == null) {
                return;
            }
            // Showing steps the loading glyph one frame, drops any unfinished exit so it cannot
            // set GONE after the entry begins, and then plays the entry set.
            if (value == View.VISIBLE) {
                progressBar.nextFrame();
                if (exitAnimation != null && !exitAnimation.hasEnded()) {
                    // cancel() still reports the end, so the listener that sets GONE goes first.
                    exitAnimation.setAnimationListener(null);
                    exitAnimation.cancel();
                    exitAnimation = null;
                }
                show();
            } else {
                progressBar.stopAnimation();
                // If an earlier exit is still tracked, the view is put back to VISIBLE so that the
                // replacement exit below plays on screen.
                if (exitAnimation != null) {
                    setVisibility(View.VISIBLE);
                }
                // An unfinished entry is cancelled and forgotten, so a later VISIBLE does not see
                // a stale set.
                if (enterAnimation != null) {
                    if (!enterAnimation.hasEnded()) {
                        enterAnimation.cancel();
                    }
                    enterAnimation = null;
                }
                hide();
            }
        }
    };
    private TextView messageText;
    private ProgressIndicator progressBar;
    private ShapeButton thumb;

    public UpdateProgressView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * An entry set slides the view up from one own-height below its place (y 1 to 0), fades it
     * from 0 to 1 and scales it from 0.8 to 1 about its center. An exit set runs the reverse. All
     * three parts share the standard interpolator. Because fillAfter is false, the view returns
     * untransformed once the set ends, which is why hide must set GONE itself.
     */
    private AnimationSet createAnimationSet(boolean entry) {
        AnimationSet set = new AnimationSet(true);
        set.setFillBefore(true);
        set.setFillAfter(false);
        set.setInterpolator(Interpolators.standard());
        float from = entry ? 1f : 0f;
        float to = entry ? 0f : 1f;
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        translateAnimation.setDuration(ANIMATION_DURATION);
        from = entry ? 0f : 1f;
        to = entry ? 1f : 0f;
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(ANIMATION_DURATION);
        from = entry ? 0.8f : 1f;
        to = entry ? 1f : 0.8f;
        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(ANIMATION_DURATION);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation);
        return set;
    }

    /**
     * The set is recorded so the visibility observer can cancel it if the view is hidden before
     * the entry finishes.
     */
    private void show() {
        AnimationSet set = createAnimationSet(true);
        startAnimation(set);
        enterAnimation = set;
    }

    /**
     * Even states step the glyph and odd states stop it. For example, 4 gives 0 and steps, and 3
     * gives 1 and stops. A negative odd state such as -1 gives -1 in Java, so it falls to default
     * and changes nothing.
     */
    private void updateProgressIndicator(int value) {
        switch (value % 2) {
            case 0:
                progressBar.nextFrame();
                break;
            case 1:
                progressBar.stopAnimation();
                break;
            default:
                break;
        }
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        LinearLayout barContainer = new LinearLayout(context);
        barContainer.setOrientation(HORIZONTAL);
        addView(barContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Two button frames of twelve values each are handed to ShapeMorphDrawable; both frames
        // use the same stateColors array.
        float[] statePoints = new float[]{0.38f, 0.33333333f, 0.38f, 0.5f, 0.38f, 0.5f, 0.38f, 0.66666667f, 0.62f, 0.33333333f,
                0.62f, 0.66666667f};
        ShapeMorphDrawable.Frame[] stateList = new ShapeMorphDrawable.Frame[2];
        int[] stateColors = new int[]{0, 1, 2, 2};
        stateList[0] = new ShapeMorphDrawable.Frame(statePoints, stateColors);
        statePoints = new float[]{0.6f, 0.33333333f, 0.33333333f, 0.5f, 0.33333333f, 0.5f, 0.6f, 0.66666667f, 0.6f, 0.33333333f, 0.6f,
                0.66666667f};
        stateList[1] = new ShapeMorphDrawable.Frame(statePoints, stateColors);
        thumb = new ShapeButton(context);
        // Passed to ShapeMorphDrawable.create as a 1dp radius.
        int radius = DisplayUtils.dpToPx(1);
        thumb.setShapeDrawable(ShapeMorphDrawable.create(radius, stateList));
        // The button background switches between the normal and pressed images through a selector.
        Drawable drawable = DrawableUtils.createSelector(ResourceLoader.loadDrawable(context, "update_progress_btn_normal.png"),
                ResourceLoader.loadDrawable(context, "update_progress_btn_pressed.png"));
        thumb.setBackgroundDrawable(drawable);
        int thumbSize = DisplayUtils.dpToPx(BUTTON_SIZE);
        barContainer.addView(thumb, new LinearLayout.LayoutParams(thumbSize, thumbSize));
        progressBar = new ProgressIndicator(context);
        // A zero width with weight 1 gives the bar all the row width left after the 45dp button.
        // The -1 left margin overlaps the button by one pixel.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        layoutParams.leftMargin = -1;
        barContainer.addView(progressBar, layoutParams);
        messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        messageText.setGravity(Gravity.CENTER);
        messageText.setLineSpacing(2, 1.1f);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Landscape gets the larger gaps around the message, 8dp above and 20dp below, against 4dp
        // and 10dp in portrait.
        boolean landscape = DisplayUtils.isLandscape();
        layoutParams.topMargin = DisplayUtils.dpToPx(landscape ? TOP_MARGIN_LARGE : TOP_MARGIN_SMALL);
        layoutParams.bottomMargin = DisplayUtils.dpToPx(landscape ? BOTTOM_MARGIN_LARGE : BOTTOM_MARGIN_SMALL);
        addView(messageText, layoutParams);
    }

    /**
     * The exit set's end listener clears exitAnimation and sets GONE; without it, the view would
     * snap back fully visible when the set ends.
     */
    private void hide() {
        AnimationSet set = createAnimationSet(false);
        set.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                exitAnimation = null;
                setVisibility(View.GONE);
            }
        });
        startAnimation(set);
        exitAnimation = set;
    }

    /**
     * Visibility is both bound to this view and observed for the animations. unbind undoes each of
     * these six links and must get the same model, because the observers hold references to this
     * view.
     */
    public void bind(UpdateViewModel viewModel) {
        viewModel.visibility.bindView(this);
        viewModel.visibility.addObserver(visibilityListener);
        viewModel.progress.addObserver(progressListener);
        viewModel.message.bindText(messageText);
        viewModel.state.addObserver(stateListener);
        viewModel.state.bindView(thumb);
    }

    public void unbind(UpdateViewModel viewModel) {
        viewModel.visibility.unbindView(this);
        viewModel.visibility.removeObserver(visibilityListener);
        viewModel.progress.removeObserver(progressListener);
        viewModel.message.unbindText(messageText);
        viewModel.state.removeObserver(stateListener);
        viewModel.state.unbindView(thumb);
    }

    /**
     * Each draw paints a track, a fill up to the displayed value, a plain image riding at the
     * fill's edge, and the loading glyph just behind that image. current is the value being drawn;
     * target is the last value requested.
     */
    private class ProgressIndicator extends View {

        private ShapeMorphDrawable loadingDrawable;
        private Drawable progressDrawable;
        private Drawable plainDrawable;
        private RoundRectDrawable trackDrawable = new RoundRectDrawable(Color.parseColor("#d80a0a0a"));
        private int max = 100;
        private int min = 0;
        private int target = min;
        private int current = target;
        private int plainWidth;
        private int plainHeight;
        private int barHeight;
        // Holds a ValueAnimator; typed as Object so the class loads below API 11
        private Object animator;

        public ProgressIndicator(Context context) {
            super(context);
            // The stroke is kept at least 1px even where 1dp converts to less.
            trackDrawable.setStrokeWidth(Math.max(1f, DisplayUtils.dpToPx(1)));
            trackDrawable.setStrokeEnabled(true);
            trackDrawable.setStrokeColor(0x33ffffff);
            progressDrawable = ResourceLoader.loadDrawable(context, "update_progress_color2.png");
            barHeight = DisplayUtils.dpToPx(BAR_HEIGHT);
            plainDrawable = ResourceLoader.loadDrawable(context, "update_progress_plain_image.png");
            plainDrawable.setCallback(this);
            plainWidth = DisplayUtils.dpToPx(39);
            plainHeight = DisplayUtils.dpToPx(34);
            loadingDrawable = createLoadingDrawable();
            loadingDrawable.setCallback(this);
            float radius = barHeight / 2f;
            // The radius is half the bar height, so the rounded corners form a full semicircular
            // end; the zero entries keep the other corners square.
            trackDrawable.setCornerRadii(new float[]{0f, 0f, radius, radius, radius, radius, 0f, 0f});
        }

        /**
         * The loading glyph is an outline only: white, 1dp strokes with butt caps, looping through
         * four frames with a linear interpolator and small left, top and right padding.
         */
        private ShapeMorphDrawable createLoadingDrawable() {
            ShapeMorphDrawable.Frame[] loadingFrames = new ShapeMorphDrawable.Frame[]{
                new ShapeMorphDrawable.Frame(new float[]{0.66666667f, 0f, 1f, 0f, 0f, 0.5f, 1f, 0.5f, 0.33333333f, 1f, 1f, 1f}, null),
                new ShapeMorphDrawable.Frame(new float[]{0.33333333f, 0f, 1f, 0f, 0.33333333f, 0.5f, 1f, 0.5f, 0f, 1f, 1f, 1f}, null),
                new ShapeMorphDrawable.Frame(new float[]{0f, 0f, 1f, 0f, 0.66666667f, 0.5f, 1f, 0.5f, 0.33333333f, 1f, 1f, 1f}, null),
                new ShapeMorphDrawable.Frame(new float[]{0.33333333f, 0f, 1f, 0f, 0.33333333f, 0.5f, 1f, 0.5f, 0.66666667f, 1f, 1f, 1f}, null)};
            ShapeMorphDrawable.Builder builder = new ShapeMorphDrawable.Builder();
            builder.setFrames(loadingFrames)
                    .setDuration(200)
                    .setStartIndex(0)
                    .setInterpolator(new LinearInterpolator())
                    .setPaddingLeft(DisplayUtils.dpToPx(3))
                    .setPaddingTop(DisplayUtils.dpToPx(2))
                    .setPaddingRight(DisplayUtils.dpToPx(3))
                    .setStrokeWidth(DisplayUtils.dpToPx(1))
                    .setFilled(false)
                    .setLooping(true)
                    .setStrokeCap(Paint.Cap.BUTT)
                    .setColor(Color.WHITE);
            return builder.build();
        }

        /**
         * Only while the glyph is idle does this advance it by one frame, wrapping around. For
         * example, index 3 of 4 frames goes to 0.
         */
        public void nextFrame() {
            if (!loadingDrawable.isRunning()) {
                int count = loadingDrawable.getFrameCount();
                int index = (loadingDrawable.getCurrentIndex() + 1) % count;
                loadingDrawable.setCurrentIndex(index, true);
            }
        }

        /**
         * The value is clamped to [min, max], so 130 becomes 100 and -5 becomes 0. A value equal
         * to target is skipped, so repeated updates do not restart the animator. On API 11 and
         * above, a running animator is cancelled and a new one runs for 1000 ms from the displayed
         * current value, so an interrupted fill continues from where it was drawn. Older versions
         * jump straight to the value.
         */
        @SuppressLint("NewApi")
        public void setProgress(int value) {
            if (value >= max) {
                value = max;
            } else if (value <= min) {
                value = min;
            }
            if (value != target) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (animator != null) {
                        ((ValueAnimator) animator).cancel();
                    }
                    animator = ValueAnimator.ofInt(current, value);
                    ((ValueAnimator) animator).setDuration(1000)
                            .addUpdateListener(
                                    new ValueAnimator.AnimatorUpdateListener() {

                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            current = (Integer) animation.getAnimatedValue();
                                            invalidate();
                                        }
                                    });
                    ((ValueAnimator) animator).start();
                } else {
                    current = value;
                }
                // target changes at once, while current lags behind until the animator reaches it.
                target = value;
                invalidate();
            }
        }

        public void stopAnimation() {
            if (loadingDrawable.isRunning()) {
                loadingDrawable.stop();
            }
        }

        /**
         * With a width of 300px, a plainWidth of 117px and current at 50: the track spans 0 to
         * 295, the fill spans 0 to (300 - 117) * 0.5 = 91, the image spans 91 to 208, and the
         * glyph is a barHeight-wide square ending at 91. At 100 the image's right edge lands
         * exactly at the view width.
         */
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            int height = getHeight();
            int width = getWidth();
            int left = 0;
            int top = (height - barHeight) / 2;
            int right = width - (int) (plainWidth * 0.05f);
            int bottom = (height + barHeight) / 2;
            trackDrawable.setBounds(left, top, right, bottom);
            trackDrawable.draw(canvas);
            // The ratio divides by max alone, which matches the fill only because min is 0.
            float ratio = current / (float) max;
            right = (int) ((width - plainWidth) * ratio);
            top = (height - barHeight) / 2;
            bottom = (height + barHeight) / 2;
            progressDrawable.setBounds(left, top, right, bottom);
            progressDrawable.draw(canvas);
            left = right;
            right += plainWidth;
            top = (height - plainHeight) / 2;
            bottom = (height + plainHeight) / 2;
            plainDrawable.setBounds(left, top, right, bottom);
            plainDrawable.draw(canvas);
            right = left;
            // The glyph sits directly left of the image, so at 0 progress it is drawn from
            // -barHeight to 0, off the view's left edge.
            left -= barHeight;
            top = (height - barHeight) / 2;
            bottom = (height + barHeight) / 2;
            loadingDrawable.setBounds(left, top, right, bottom);
            loadingDrawable.draw(canvas);
        }

        /**
         * The loading drawable is accepted here so that the view honours its invalidate and
         * scheduling callbacks while it animates.
         */
        @Override
        protected boolean verifyDrawable(Drawable who) {
            return super.verifyDrawable(who) || loadingDrawable == who;
        }
    }
}
