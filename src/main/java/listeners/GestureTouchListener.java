package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.calriza.touchassistant.service.AssistantTouchService;

/**
 * Hands the slider's touches to the service's gesture detector, so a fling reaches onFling.
 */
public final class GestureTouchListener implements View.OnTouchListener {

    public final AssistantTouchService service;

    public GestureTouchListener(AssistantTouchService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // False for a plain tap, so the view still passes it to its click listener.
        return service.gestureDetector.onTouchEvent(event);
    }
}
