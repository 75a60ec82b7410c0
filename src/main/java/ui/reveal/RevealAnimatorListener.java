/*
 * Forwards an animator's start and end to the owning RevealView's onRevealStart and onRevealEnd,
 * so attaching it to a reveal animator tells the view when the reveal begins and finishes.
 */
package ui.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {

    // Instance Variables
    public final RevealView owner;

    public RevealAnimatorListener(RevealView owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        owner.onRevealStart();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.onRevealEnd();
    }

}
