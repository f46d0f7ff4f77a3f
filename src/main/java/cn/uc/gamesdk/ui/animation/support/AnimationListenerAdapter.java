/*
 * Gives all three Animation.AnimationListener callbacks empty bodies; it is abstract, so it is
 * used through subclasses that override one or more of them.
 */
package cn.uc.gamesdk.ui.animation.support;

import android.view.animation.Animation;

/**
 * An AnimationListener with empty methods, so a caller overrides only what it needs.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
