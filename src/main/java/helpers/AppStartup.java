/*
 * Registers one low-importance notification channel named after the app, taking the Context from
 * AppTouchAssistant; below Android 8.0 it does nothing.
 */
package helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.calriza.touchassistant.AppTouchAssistant;
import com.calriza.touchassistant.R;

/**
 * Creates the notification channel that both overlay services post their foreground notice to.
 */
public final class AppStartup {

    public static void initialize() {
        // Notification channels and their constructor exist only from API 26, so older releases
        // skip this and post notifications without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.calriza.touchassistant.notifchannelfloating",
                    AppTouchAssistant.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            AppTouchAssistant.context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
