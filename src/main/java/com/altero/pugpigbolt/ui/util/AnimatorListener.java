package com.altero.pugpigbolt.ui.util;

import android.animation.Animator;

/**
 * Animator listener whose subclasses only override onAnimationFinish, called once the animation
 * ends (also after a cancel).
 */
public class AnimatorListener implements Animator.AnimatorListener {

    public void onAnimationFinish() {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationFinish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
