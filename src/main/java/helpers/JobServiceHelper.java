package helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.calriza.touchassistant.scheduler.AlarmBroadcastReceiver;
import com.calriza.touchassistant.service.AssistantTouchService;

import androidx.core.content.ContextCompat;

/**
 * Keeps the slider service running: the daily job and a repeating alarm both start it, and it
 * stops itself when the saved start flag is off.
 */
public final class JobServiceHelper {

    /**
     * From API 26 the started service has to call startForeground within a few seconds, or the
     * system stops it.
     */
    public static void runScheduledJob(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, AssistantTouchService.class));
    }

    // Arms the repeating alarm that fires AlarmBroadcastReceiver; arming it again replaces it.
    public static void initialize(Context context) {
        // Request code 0 and the same intent give the same PendingIntent each time. FLAG_IMMUTABLE
        // is required when targeting API 31 and up.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first fire is about an hour after arming. The system may shift or batch inexact
        // alarms, and this type also wakes a sleeping device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
    }
}
