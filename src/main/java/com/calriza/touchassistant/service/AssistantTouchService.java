/*
 * Keeps a thin tinted strip on a screen edge as a system overlay; onFling, as gestureDetector's
 * listener, starts AppAssistantService to show the card. Each onStartCommand stops the service if
 * the assistantMainStart preference is off or overlay permission is missing. Otherwise it removes
 * any earlier strip and builds a new one that is sized, tinted, placed and faded from preferences.
 * The windowManager and sliderView fields carry the current strip to the next start and to
 * onDestroy.
 */
package com.calriza.touchassistant.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calriza.touchassistant.AppTouchAssistant;
import com.calriza.touchassistant.R;

import listeners.GestureTouchListener;
import listeners.SliderClickListener;

public class AssistantTouchService extends Service implements GestureDetector.OnGestureListener {

    public WindowManager windowManager;
    /**
     * The strip currently attached, if any; it is replaced on each start.
     */
    public View sliderView;
    public GestureDetector gestureDetector;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself is the detector's listener, so flings arrive at onFling below.
        gestureDetector = new GestureDetector(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeView throws for a view that is not attached, so failures are ignored.
        try {
            if (sliderView != null) {
                if (windowManager != null) {
                    windowManager.removeView(sliderView);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Posted first because a start through startForegroundService, as from the receiver or
        // onFling, must call startForeground promptly on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification serviceNotification = new Notification.Builder(this, "com.calriza.touchassistant.notifchannelfloating")
                    .setContentText("Service require to run app properly.")
                    .setContentTitle(getString(R.string.app_name)+" service running.")
                    .setSmallIcon(R.drawable.icn_notification_gesture_icon)
                    .build();
            startForeground(45587, serviceNotification);
        }

        // With the assistant switched off in assistantMainStart, which defaults to false, any
        // strip is removed and the service stops itself.
        if (!AppTouchAssistant.preferences.getBoolean("assistantMainStart", false)) {

            try {
                if (sliderView != null) {
                    if (windowManager != null) {
                        windowManager.removeView(sliderView);
                    }
                }
            } catch (Exception e) {

            }
            stopSelf();
            return START_STICKY;
        }

        // The toast is the only feedback; with no view to show, the service stops itself.
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            // If the toast itself throws, the strip is still removed before the service stops.
            try {
                Toast.makeText(getApplicationContext(), "System overlay permission require for gesture control.", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                try {
                    if (sliderView != null) {
                        if (windowManager != null) {
                            windowManager.removeView(sliderView);
                        }
                    }
                } catch (Exception e2) {

                       }
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            // Detaching the old strip first keeps repeated starts from stacking strips.
            if (sliderView != null) {
                if (windowManager != null) {
                    windowManager.removeView(sliderView);
                }
            }
        } catch (Exception e) {

        }

        Context context = getApplicationContext();
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            WindowManager.LayoutParams layoutParams;
            int height =  AppTouchAssistant.preferences.getInt("assistantHeight", 300);
            int width = AppTouchAssistant.preferences.getInt("assistantWidth", 15);
            int location = AppTouchAssistant.preferences.getInt("assisantLocation", 7);
            // The default icon and sizes hold for a location outside 0 to 8.
            int icon = R.drawable.right_slider;

            // On the left and right edges the stored height and width are swapped
            switch (location) {
                case 0:
                case 1:
                case 2:
                    height =  AppTouchAssistant.preferences.getInt("assistantHeight", 300);
                    width = AppTouchAssistant.preferences.getInt("assistantWidth", 15);
                    icon = R.drawable.down_slider;
                    break;
                case 3:
                case 4:
                case 5:
                    height =  AppTouchAssistant.preferences.getInt("assistantWidth", 15);
                    width = AppTouchAssistant.preferences.getInt("assistantHeight", 300);
                    icon = R.drawable.left_slider;
                    break;
                case 6:
                case 7:
                case 8:
                    height =  AppTouchAssistant.preferences.getInt("assistantWidth", 15);
                    width = AppTouchAssistant.preferences.getInt("assistantHeight", 300);
                    icon = R.drawable.right_slider;
                    break;
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The LayoutParams constructor takes width and then height, so the height variable
                // becomes the window width. With the defaults at location 7 the strip is 15 px
                // wide and 300 px tall on the right edge; at location 0 it is 300 px wide and 15
                // px tall. FLAG_NOT_FOCUSABLE keeps key input with the window behind.
                layoutParams = new WindowManager.LayoutParams(height, width, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, PixelFormat.TRANSLUCENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(height, width, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, PixelFormat.TRANSLUCENT);
            }

            // Fallback gravity, overwritten by the switch below for locations 0 to 8.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

            sliderView = inflater.inflate(R.layout.slider_main, null);
            sliderView.setOnTouchListener(new GestureTouchListener(AssistantTouchService.this));
            sliderView.setOnClickListener(new SliderClickListener(AssistantTouchService.this));
            // The icon is tinted with assistantColor, defaulting to colorPrimaryDark.
            Drawable drawable = ContextCompat.getDrawable(context, icon);
            DrawableCompat.setTint(drawable, AppTouchAssistant.preferences.getInt("assistantColor", getResources().getColor(R.color.colorPrimaryDark)));
            sliderView.setBackground(drawable);

            location = AppTouchAssistant.preferences.getInt("assisantLocation", 7);
            switch (location) {
                case 0:
                    layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER;
                    break;
                case 1:
                    layoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
                    break;
                case 2:
                    layoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
                    break;
                case 3:
                    layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                    break;
                case 4:
                    layoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
                    break;
                case 5:
                    layoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
                    break;
                case 6:
                    layoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
                    break;
                case 7:
                    layoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                    break;
                case 8:
                    layoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
                    break;
            }

            // assisantVisibility is a percentage with a default of 50; dividing by 100.0f keeps
            // the fraction, so 50 gives alpha 0.5 where integer division would give 0.
            sliderView.setAlpha(AppTouchAssistant.preferences.getInt("assisantVisibility", 50) / 100.0f);
            windowManager.addView(sliderView, layoutParams);
        } catch (Exception e) {
            // A failure anywhere from inflating to addView stops the service.
            stopSelf();

        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    /**
     * The other gesture callbacks do nothing and report the event as not consumed; only onFling
     * acts.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any fling, whatever its direction or speed, starts the card service, in its foreground
        // form on Android O and later.
        Intent serviceIntent = new Intent(this, AppAssistantService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        // Returning false reports the fling as not consumed.
        return false;
    }
}
