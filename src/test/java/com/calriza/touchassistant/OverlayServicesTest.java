/*
 * Robolectric tests of the two overlay services: AssistantTouchService, which puts a slider window
 * on a screen edge, and AppAssistantService, which shows a card of stored apps. Tests set
 * preferences, start a service directly, then check window params, views, started services and
 * whether the service stopped itself. The last test checks that the daily job and the repeating
 * alarm start the slider.
 */
package com.calriza.touchassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calriza.touchassistant.TestDevice.idle;
import static com.calriza.touchassistant.TestDevice.nextStartedService;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;

import com.calriza.touchassistant.scheduler.ServiceScheduler;
import com.calriza.touchassistant.service.AppAssistantService;
import com.calriza.touchassistant.service.AssistantTouchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;


import model.AssistantEntry;

@RunWith(RobolectricTestRunner.class)
public class OverlayServicesTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppTouchAssistant.preferences;
        ShadowSettings.setCanDrawOverlays(true);
        // The start flag is turned on for every test, because the slider stops itself when it is
        // off.
        prefs.edit().putBoolean("assistantMainStart", true).commit();
    }

    private AssistantTouchService startSlider() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, the path a real start
        // takes.
        return Robolectric.buildService(AssistantTouchService.class, new Intent()).create().startCommand(0, 1).get();
    }

    private AppAssistantService startCard(String action) {
        // The intent's action reaches the card; a null action is a normal open, and previewOnly is
        // the picker's preview.
        return Robolectric.buildService(AppAssistantService.class, new Intent(action)).create().startCommand(0, 1).get();
    }

    @Test
    public void sliderShowsAtStoredPlaceSizeAndVisibility() {
        // Location 4 is the center of the left edge; width and height go straight into the window
        // params, and visibility 40 becomes alpha 40/100 = 0.4.
        prefs.edit().putInt("assisantLocation", 4).putInt("assistantHeight", 200).putInt("assistantWidth", 20)
                .putInt("assisantVisibility", 40).commit();
        AssistantTouchService service = startSlider();

        assertTrue(service.sliderView.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.sliderView.getLayoutParams();
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.LEFT, params.gravity);
        assertEquals(20, params.width);
        assertEquals(200, params.height);
        assertEquals(0.4f, service.sliderView.getAlpha(), 0.001f);
        // A left-edge place uses the left slider background.
        assertEquals(R.drawable.left_slider, shadowOf(service.sliderView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void sliderLiesAlongItsEdge() {
        prefs.edit().putInt("assistantHeight", 200).putInt("assistantWidth", 20).commit();
        // Bottom places swap the stored sizes so the slider lies flat, 200 wide by 20 tall; side
        // places keep 20 by 200.
        int[][] cases = {
                // location, gravity, window width, window height
                {0, Gravity.BOTTOM | Gravity.CENTER, 200, 20},
                {2, Gravity.BOTTOM | Gravity.RIGHT, 200, 20},
                {3, Gravity.TOP | Gravity.LEFT, 20, 200},
                {7, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 20, 200},
        };
        // Each case starts a new service, which reads the location stored just before it.
        for (int[] c : cases) {
            prefs.edit().putInt("assisantLocation", c[0]).commit();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) startSlider().sliderView.getLayoutParams();
            assertEquals("location " + c[0], c[1], params.gravity);
            assertEquals("location " + c[0], c[2], params.width);
            assertEquals("location " + c[0], c[3], params.height);
        }
    }

    @Test
    public void sliderStopsWhenSwitchedOffAndShowsNothingWithoutPermission() {
        prefs.edit().putBoolean("assistantMainStart", false).commit();
        // With the flag off, the service stops itself before making any slider view.
        AssistantTouchService off = startSlider();
        assertTrue(shadowOf(off).isStoppedBySelf());
        assertNull(off.sliderView);

        prefs.edit().putBoolean("assistantMainStart", true).commit();
        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission it shows a toast and stops, again with no slider view.
        AssistantTouchService denied = startSlider();
        assertEquals("System overlay permission require for gesture control.", ShadowToast.getTextOfLatestToast());
        assertNull(denied.sliderView);
        assertTrue(shadowOf(denied).isStoppedBySelf());
    }

    @Test
    public void flingOrTapOnSliderOpensCard() {
        // Location 0 puts the slider at the bottom center, so an upward fling moves away from its
        // edge.
        prefs.edit().putInt("assisantLocation", 0).commit();
        View slider = startSlider().sliderView;
        shadowOf(app).clearStartedServices();

        // A fling up and away from the bottom slider
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then up at y -130 within 20 ms: a fast upward fling.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, -60, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, -130, 0));
        assertEquals(AppAssistantService.class.getName(), nextStartedService());
        // Only one start: the detector consumes the fling, so the click listener does not also
        // fire.
        assertNull(nextStartedService());

        // A plain tap opens the card too, with one start per tap.
        slider.performClick();
        assertEquals(AppAssistantService.class.getName(), nextStartedService());
    }

    @Test
    public void cardShowsStoredAppsAndATapLaunchesOneAndClosesCard() {
        // Both apps are installed, so they can be launched, and stored, so the card lists them.
        for (String name : new String[] {"com.example.one", "com.example.two"}) {
            TestDevice.install(name, name);
            TestDevice.store(name);
        }
        prefs.edit().putInt("assistatntFields", 3).putInt("assisantLocation", 1).commit();
        AppAssistantService card = startCard(null);
        // idle advances the main looper 300 ms so the card's posted work runs.
        idle(300);

        // Columns setting 3 becomes the grid's span count, and location 1 puts the card at the
        // bottom left.
        assertEquals(3, ((GridLayoutManager) card.noteList.getLayoutManager()).getSpanCount());
        assertEquals(2, card.noteAdapter.getItemCount());
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((WindowManager.LayoutParams) card.rootView.getLayoutParams()).gravity);

        // Tapping the icon at position 1 starts com.example.two, and 300 ms later the card has
        // stopped itself.
        card.noteList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.viewIconCardView).performClick();
        assertEquals("com.example.two", shadowOf(app).getNextStartedActivity().getPackage());
        idle(300);
        assertTrue(shadowOf(card).isStoppedBySelf());
    }

    @Test
    public void cardWithNothingStoredShowsThisAppAndPreviewClosesByItself() {
        // With no stored apps the card falls back to one unsaved entry for this app, marked by its
        // id of -1.
        AppAssistantService card = startCard("previewOnly");
        assertEquals(1, card.noteAdapter.getItemCount());
        AssistantEntry entry = card.noteAdapter.items.get(0);
        assertEquals(app.getPackageName(), entry.content);
        assertEquals(-1, entry.id);

        // The preview is still running after 1 s and has stopped itself by 4 s.
        idle(1000);
        assertFalse(shadowOf(card).isStoppedBySelf());
        idle(3000);
        assertTrue(shadowOf(card).isStoppedBySelf());
    }

    @Test
    public void touchOutsideHidesAndClosesCard() {
        AppAssistantService card = startCard(null);
        idle(300);
        long t = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE touch on the card's root should close it: after the leave animation
        // the card is invisible and the service has stopped.
        card.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle(300);
        assertEquals(View.INVISIBLE, card.cardView.getVisibility());
        assertTrue(shadowOf(card).isStoppedBySelf());
    }

    @Test
    public void dailyJobAndAlarmStartSlider() throws Exception {
        // Setting up MainActivity schedules job 1 and arms the repeating alarm; the service starts
        // that setup caused are then cleared.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearStartedServices();

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(ServiceScheduler.class.getName(), jobs.getPendingJob(1).getService().getClassName());
        // onStartJob is called directly with null params, as the scheduler would, and starts the
        // slider service.
        Robolectric.buildService(ServiceScheduler.class).create().get().onStartJob(null);
        assertEquals(AssistantTouchService.class.getName(), nextStartedService());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        // Sending the alarm's PendingIntent broadcasts to its receiver; idle delivers it, and that
        // also starts the slider.
        alarm.send();
        idle(10);
        assertEquals(AssistantTouchService.class.getName(), nextStartedService());
    }
}
