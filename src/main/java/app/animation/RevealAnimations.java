/*
 * Builds animators that grow or shrink a circular reveal on a CircularRevealWidget, plus a
 * listener that manages the widget's reveal cache. createRevealAnimator always animates the
 * widget's reveal info toward the target circle. On Lollipop and later it also runs the framework
 * circular reveal on the same view at the same time. The listener from createListener should be
 * added to that animator, so the cache exists only while it runs.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * Animations for revealable view.
 *
 */

public final class RevealAnimations {

    /**
     * The revealable must also be a View. On Lollipop and later its reveal info must already be
     * set, because its radius is used as the start radius. The centre coordinates are truncated to
     * whole pixels for the framework animator.
     */
    public static Animator createRevealAnimator(final CircularRevealWidget revealable, float centerX, float centerY, float finalRadius) {
        Animator revealInfoAnimator = ObjectAnimator.ofObject(
            revealable, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
            CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
            new CircularRevealWidget.RevealInfo(centerX, centerY, finalRadius)
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CircularRevealWidget.RevealInfo start = revealable.getRevealInfo();
            if (start == null) {
                throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
            }
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
                (View) revealable, (int) centerX, (int) centerY, start.radius, finalRadius
            );
            AnimatorSet set = new AnimatorSet();
            set.playTogether(revealInfoAnimator, revealAnimator);
            return set;
        } else {
            return revealInfoAnimator;
        }
    }

    public static Animator.AnimatorListener createListener(final CircularRevealWidget revealable) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                revealable.buildCircularRevealCache();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                revealable.destroyCircularRevealCache();
            }
        };
    }

}
