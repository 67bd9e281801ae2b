/*
 * Drives a mask view over loading content. The constructor builds one repeating alpha animator.
 * startAnimating shows the mask at full opacity and runs that animator, and stopAnimating cancels
 * it and fades the mask out to GONE. pause and resume hold and continue the same animator.
 */
package com.altero.pugpigbolt.ui.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * A mask in the background colour over a loading view; while animating it pulses, and when
 * stopped it fades out.
 */
public class TimelineLoadingMaskHelper {
    private final View maskView;
    private final ObjectAnimator pulse;

    public TimelineLoadingMaskHelper(View maskView, int backgroundColour) {
        this.maskView = maskView;
        maskView.setBackgroundColor(backgroundColour);
        // Alpha runs 1 to 0.6 over 700 ms, then reverses and repeats forever, so one full pulse is
        // 1.4 s and only cancel ends it.
        pulse = ObjectAnimator.ofFloat(maskView, View.ALPHA, 1f, 0.6f);
        pulse.setDuration(700);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void startAnimating() {
        // Cancelling a running fade-out ends it, which runs its finish callback and sets GONE, so
        // this cancel must come before the mask is made visible again.
        maskView.animate().cancel();
        maskView.setAlpha(1f);
        maskView.setVisibility(View.VISIBLE);
        // Skips a pulse already running, which a fresh start would jump back to alpha 1 mid-cycle.
        if (!pulse.isStarted()) {
            pulse.start();
        }
    }

    public void stopAnimating() {
        pulse.cancel();
        // Only a visible mask fades; one already GONE gets no listener.
        if (maskView.getVisibility() == View.VISIBLE) {
            maskView.animate().alpha(0f).setDuration(250).setListener(new AnimatorListener() {
                @Override
                public void onAnimationFinish() {
                    // The view's animator keeps its listener for later animate() calls, such as
                    // the cancel in startAnimating, so it is cleared here.
                    maskView.animate().setListener(null);
                    maskView.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    public void pause() {
        pulse.pause();
    }

    public void resume() {
        pulse.resume();
    }
}
