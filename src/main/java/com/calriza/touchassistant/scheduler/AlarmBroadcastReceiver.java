/*
 * Starts AssistantTouchService on every broadcast it receives, whatever the intent holds. It uses
 * startForegroundService on Android O and later, where the service then has to call
 * startForeground, and startService on older releases.
 */
package com.calriza.touchassistant.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calriza.touchassistant.service.AssistantTouchService;

import androidx.core.content.ContextCompat;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AssistantTouchService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
