/*
 * Builds one AnimatorSet that plays two animations together on a RevealView: an ObjectAnimator
 * driving the view's reveal-info property toward a new RevealInfo, and a platform circular reveal
 * from ViewAnimationUtils.
 */
package ui.reveal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealAnimatorFactory {

    public static AnimatorSet createRevealAnimator(RevealView revealView,
                                                    float fromRadius,
                                                    float toRadius,
                                                    float duration) {
        // With a single target value, ObjectAnimator takes its start value from the property's
        // current getter when the animation starts.
        ObjectAnimator objectAnimator =
                ObjectAnimator.ofObject(revealView, RevealView.RevealInfoProperty.INSTANCE,
                        RevealView.RevealInfoEvaluator.INSTANCE,
                        new RevealView.RevealInfo[] { new RevealView.RevealInfo(fromRadius, toRadius, duration) });
        // The view must already hold a RevealInfo; otherwise this throws IllegalStateException,
        // after the ObjectAnimator has been built but before anything is returned.
        RevealView.RevealInfo revealInfo = revealView.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        } else {
            float degree = revealInfo.radius;
            Animator animator = ViewAnimationUtils.createCircularReveal((View)revealView, (int)fromRadius, (int)toRadius, degree, duration);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(new Animator[] { (Animator)objectAnimator, animator });
            return animatorSet;
        }
    }

}
