package z2;

import com.calriza.touchassistant.MainActivity;

/**
 * The restart that the throttled preference listener posts for the last change of a burst.
 */
public final class DeferredRestartTask implements Runnable {

    public final MainActivity activity;

    public DeferredRestartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The time is recorded before the restart, so changes within the next second are deferred
        // again.
        activity.setLastRestartTime(System.currentTimeMillis());
        MainActivity.startAssistantService();
    }
}
