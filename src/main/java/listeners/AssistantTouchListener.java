package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.calriza.touchassistant.service.AppAssistantService;

/**
 * A touch outside the card's window closes the card, as its close listener does.
 */
public final class AssistantTouchListener implements View.OnTouchListener {

    public final AppAssistantService service;

    public AssistantTouchListener(AppAssistantService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE arrives only if the card's window watches outside touches. Every other
        // event returns false so the card's own views still get it.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // A new close listener is built for each outside touch.
            service.new CloseClickListener().onClick(v);
            return true;
        }
        return false;
    }
}
