package com.altero.pugpigbolt.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose subclasses only override onAnimationFinish, called once the animation
 * ends (also after a cancel).
 */
public class AnimatorListener extends AnimatorListenerAdapter {

    public void onAnimationFinish() {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationFinish();
    }
}
