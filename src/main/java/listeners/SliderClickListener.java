package listeners;

import android.view.View;

import com.calriza.touchassistant.service.AssistantTouchService;

/**
 * A tap on the slider opens the card, as a fling does.
 */
public final class SliderClickListener implements View.OnClickListener {

    public final AssistantTouchService service;

    public SliderClickListener(AssistantTouchService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // Null events and zero velocities are passed, so onFling must open the card without
        // reading them.
        service.onFling(null, null, 0f, 0f);
    }
}
