package z2;

import android.content.DialogInterface;
import android.content.Intent;

import com.calriza.touchassistant.MainActivity;
import com.calriza.touchassistant.service.AssistantTouchService;

/**
 * The location dialog's Save: restarts the slider service so that it moves to the stored place.
 */
public final class ShortcutSaveListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ShortcutSaveListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stopping first makes the next start create the service anew. It then re-reads the stored
        // place instead of only receiving another start command.
        activity.stopService(new Intent(activity, AssistantTouchService.class));
        MainActivity.startAssistantService();
    }
}
