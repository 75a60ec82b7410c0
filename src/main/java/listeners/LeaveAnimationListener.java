/*
 * Animation listener tied to one AppAssistantService: it ignores start and repeat, and when the
 * leave animation ends it hides the service's cardView.
 */
package listeners;

import android.view.View;
import android.view.animation.Animation;

import com.calriza.touchassistant.service.AppAssistantService;

/**
 * Hides the card once its leave animation ends.
 */
public final class LeaveAnimationListener implements Animation.AnimationListener {

    public final AppAssistantService service;

    public LeaveAnimationListener(AppAssistantService service) {
        this.service = service;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE keeps the card's space in the layout while it is not drawn.
        service.cardView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
