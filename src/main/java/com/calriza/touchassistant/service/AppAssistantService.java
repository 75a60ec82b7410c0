/*
 * Shows a floating card with a grid of AssistantEntry items as a system overlay window.
 * onStartCommand replaces any earlier card, builds the list from AssistantEntryRepository or a
 * one-item fallback, positions the window from the assisantLocation preference, adds it and plays
 * an entry animation. A close click, hideRunnable or the previewOnly action later runs
 * runLeaveAnimation and stops the service after a delay, and onDestroy detaches the view. The
 * view, animation and handler fields are shared by onStartCommand, the animation methods and the
 * listeners, so both animation methods need cardView set by an earlier successful start.
 */
package com.calriza.touchassistant.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.touchassistant.AppTouchAssistant;
import com.calriza.touchassistant.R;

import listeners.AssistantTouchListener;
import listeners.LeaveAnimationListener;

import model.AssistantEntry;
import model.AssistantEntryRepository;

import ui.picker.AppIconAdapter;

import java.util.ArrayList;

public class AppAssistantService extends Service {

    public WindowManager windowManager;
    public View rootView;
    public CardView cardView;
    public RecyclerView noteList;
    public AppIconAdapter noteAdapter;
    /**
     * Built on the thread that creates the service; used here only to cancel hideRunnable.
     */
    public final Handler handler = new Handler();
    /**
     * Created near the end of each onStartCommand; when run, it plays the leave animation and
     * stops the service 249 ms later.
     */
    public Runnable hideRunnable;
    /**
     * Kept so that either animation method can cancel one still running before it starts the
     * other.
     */
    public Animation enterAnimation, leaveAnimation;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeView throws when the view is not attached, for example after addView failed, so
        // errors here are swallowed.
        try {
            if (rootView != null) {
                windowManager.removeView(rootView);
            }
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
            }
        }catch (Exception e){

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // From Android O a service started with startForegroundService must call startForeground
        // soon, so the notification is posted first on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification serviceNotification = new Notification.Builder(this, "com.calriza.touchassistant.notifchannelfloating")
                    .setContentText(getString(R.string.app_name))
                    .setContentTitle("open app")
                    .setSmallIcon(R.drawable.notif_trans_icon)
                    .build();
            startForeground(83245, serviceNotification);
        }
        // Without overlay permission addView would fail, so this check comes before any view work.
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "System overlay permission require to show Touch Assistant.", Toast.LENGTH_LONG).show();
            // Nothing can be shown, so the service stops itself.
            stopSelf();
            return START_NOT_STICKY;
        }
        boolean onlyPreview = false;

        if (intent.getExtras() != null) {
            onlyPreview = intent.getExtras().getBoolean("onlyForPreview", false);
        }

        // A repeated start detaches the old card and cancels its pending hide before a new card is
        // built, so successive starts do not stack cards.
        if (rootView != null) {
            if (windowManager != null) {
                windowManager.removeView(rootView);
                handler.removeCallbacks(hideRunnable);
            }
        }

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            WindowManager.LayoutParams layoutParams;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // TYPE_APPLICATION_OVERLAY is required from Android O, and older releases use
                // TYPE_SYSTEM_ERROR. FLAG_NOT_TOUCH_MODAL passes touches outside the card to the
                // windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH still reports them to the card
                // as ACTION_OUTSIDE.
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, PixelFormat.TRANSLUCENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, PixelFormat.TRANSLUCENT);
            }
            rootView = inflater.inflate(R.layout.touch_assistant_main, null);
            rootView.setOnTouchListener(new AssistantTouchListener(AppAssistantService.this));
            cardView = rootView.findViewById(R.id.viewTop);
            // Background color comes from assistantColor, defaulting to the white resource.
            cardView.setCardBackgroundColor(AppTouchAssistant.preferences.getInt("assistantColor", getResources().getColor(R.color.white)));


            // Values 0 to 8 pick an edge and a position; for example, the default 7 gives
            // CENTER_VERTICAL|RIGHT, the middle of the right edge. Any other value leaves the
            // gravity that LayoutParams starts with.
            int location = AppTouchAssistant.preferences.getInt("assisantLocation", 7);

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


            // Built from stored entries; an id of -1 marks the fallback entry made below, which has nothing to delete.
            ArrayList<AssistantEntry> noteList = AssistantEntryRepository.loadAll();

            // With nothing saved, show a single entry for this app
            if (noteList.size() == 0) {
                AssistantEntry assistantEntry = new AssistantEntry();
                assistantEntry.content = getPackageName();
                assistantEntry.id = -1;
                noteList = new ArrayList<>();
                noteList.add(assistantEntry);
            }
            // The adapter receives a CloseClickListener bound to this service.
            noteAdapter = new AppIconAdapter(getApplicationContext(), noteList, new CloseClickListener());
            this.noteList = rootView.findViewById(R.id.viewNoteList);
            // Column count for the grid, default 1; a value below 1 makes GridLayoutManager throw,
            // which the catch below turns into stopSelf.
            int fields = AppTouchAssistant.preferences.getInt("assistatntFields", 1);

            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), fields);
            this.noteList.setLayoutManager(layoutManager);
            this.noteList.setAdapter(noteAdapter);

            // Any failure from inflate to addView stops the service, as no view is shown.
            windowManager.addView(rootView, layoutParams);

            // Runs after addView and after cardView has been set, since it animates cardView.
            runEnterAnimation();
        } catch (Exception e) {
            stopSelf();

        }

        // The 249 ms delay leaves room for the 190 ms leave animation to finish before the service
        // stops.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                runLeaveAnimation(AppAssistantService.this);
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        stopSelf();
                    }
                }, 249);
            }
        };
        // The previewOnly action shows the card for about 1.5 s: the leave animation starts 1491
        // ms after this call, and stopSelf follows 1991 ms later, about 3.5 s in all.
        if (intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase("previewOnly")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runLeaveAnimation(AppAssistantService.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopSelf();
                            }
                        }, 1991);
                    }
                }, 1491);
            }
        }

        // START_NOT_STICKY keeps the system from restarting the service with a null intent, which
        // the intent reads above would not handle.
        return START_NOT_STICKY;
    }

    /**
     * Cancels both animations and clears cardView's animation, then loads a leave animation by
     * position group: 0 to 2 leave downward, 3 to 5 to the left and 6 to 8 to the right. Any other
     * value keeps the downward animation loaded first.
     */
    public static void runLeaveAnimation(AppAssistantService assistantService) {
        if (assistantService.enterAnimation != null) {
            assistantService.enterAnimation.cancel();
        }
        if (assistantService.leaveAnimation != null) {
            assistantService.leaveAnimation.cancel();
        }

        assistantService.cardView.setAnimation(null);

        int location = AppTouchAssistant.preferences.getInt("assisantLocation", 7);

        assistantService.leaveAnimation = AnimationUtils.loadAnimation(assistantService.getApplicationContext(), R.anim.leave_from_down_anim);
        switch (location) {
            case 0:
            case 1:
            case 2:
                assistantService.leaveAnimation = AnimationUtils.loadAnimation(assistantService.getApplicationContext(), R.anim.leave_from_down_anim);
                break;
            case 3:
            case 4:
            case 5:
                assistantService.leaveAnimation = AnimationUtils.loadAnimation(assistantService.getApplicationContext(), R.anim.leave_from_left_anim);
                break;
            case 6:
            case 7:
            case 8:
                assistantService.leaveAnimation = AnimationUtils.loadAnimation(assistantService.getApplicationContext(), R.anim.leave_from_right_anim);
                break;
        }
        // 240 - 2 * 25 = 190 ms, shorter than the 241 and 249 ms delays before stopSelf, so the
        // card finishes leaving first.
        assistantService.leaveAnimation.setDuration(240 - (2 * 25));
        assistantService.leaveAnimation.setAnimationListener(new LeaveAnimationListener(assistantService));
        assistantService.cardView.startAnimation(assistantService.leaveAnimation);
    }

    /**
     * Entry counterpart of runLeaveAnimation: it uses the same position groups and downward
     * fallback with the enter_from animations, and attaches no listener.
     */
    public void runEnterAnimation() {
        if (leaveAnimation != null) {
            leaveAnimation.cancel();
        }
        if (enterAnimation != null) {
            enterAnimation.cancel();
        }

        // Detaches any earlier animation before the new one starts.
        cardView.setAnimation(null);

        int location = AppTouchAssistant.preferences.getInt("assisantLocation", 7);

        enterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down_anim);
        switch (location) {
            case 0:
            case 1:
            case 2:
                enterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down_anim);
                break;
            case 3:
            case 4:
            case 5:
                enterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_left_anim);
                break;
            case 6:
            case 7:
            case 8:
                enterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_right_anim);
                break;
        }
        // 241 ms, the same figure CloseClickListener waits before it stops the service.
        enterAnimation.setDuration(240 + 1);
        cardView.startAnimation(enterAnimation);
    }


    /**
     * Closes the card on click: it starts the leave animation, then stops the service 241 ms
     * later, after the 190 ms animation has ended.
     */
    public final class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppAssistantService.runLeaveAnimation(AppAssistantService.this);
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {

                    stopSelf();
                }
            }, 240 + 1);
        }
    }
}
