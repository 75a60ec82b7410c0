/*
 * Robolectric tests of MainActivity against the shared preferences in AppTouchAssistant: each test
 * builds the activity, clicks its cards or feeds its sliders and dialogs, then checks stored
 * values, shown text and the service starts and stops the activity requests. TestDevice supplies
 * installed and stored apps and advances the main looper with idle. Overlay permission is granted
 * before each test unless a test turns it off.
 */
package com.calriza.touchassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calriza.touchassistant.TestDevice.idle;
import static com.calriza.touchassistant.TestDevice.nextStartedService;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.touchassistant.service.AppAssistantService;
import com.calriza.touchassistant.service.AssistantTouchService;
import com.github.dhaval2404.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import j1.RecentColorsStore;
import ui.picker.AppPickerDialog;
import ui.picker.RefreshListener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppTouchAssistant.preferences;
        // Granted here so that only withoutOverlayPermissionAskForIt sees the permission prompt.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Builds the activity through create, start and resume, then empties the recorded service
     * starts and stops so each test sees only those its own actions cause.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        // getNextStoppedService removes the intent it returns, so this empty loop drains the queue
        // until it yields null.
        while (shadowOf(app).getNextStoppedService() != null) {
            // drops the stop that follows the saved switch on start
        }
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsOnItsLayoutAndAsksForApps() {
        MainActivity activity = start();
        // With nothing stored, the count label asks for a choice.
        assertEquals("please select apps", text(activity, R.id.txtViewAppCount));
    }

    @Test
    public void opensWithTheSavedValues() {
        // Stores one app before start so the count reads the singular form.
        TestDevice.store("com.example.one");
        prefs.edit().putInt("assistantColor", Color.BLUE).putBoolean("assistantMainStart", true)
                .putInt("assistantHeight", 200).putInt("assisantVisibility", 60).putInt("assistatntFields", 3).commit();
        MainActivity activity = start();

        assertEquals("1 app selected", text(activity, R.id.txtViewAppCount));
        assertEquals(Color.BLUE, activity.colorPreview.getCardBackgroundColor().getDefaultColor());
        assertEquals("Stop Touch Assistant", text(activity, R.id.txtViewStartNotification));
        // The height slider moves in steps of 4, so a stored 200 shows as progress 50; visibility
        // steps by 2, so 60 shows as 30.
        assertEquals(200 / 4, ((SeekBar) activity.findViewById(R.id.seekBarViewHeight)).getProgress());
        assertEquals(60 / 2, ((SeekBar) activity.findViewById(R.id.seekBarViewVisibility)).getProgress());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekBarViewColumns)).getProgress());

        TestDevice.store("com.example.two");
        // A second build reads the store again and switches to the plural.
        assertEquals("2 apps selected", text(start(), R.id.txtViewAppCount));
    }

    @Test
    public void startStopFlipsTheSwitchAndTheService() {
        MainActivity activity = start();
        // The first click turns the switch on, stores the flag, shows the stop label and the off
        // icon, and starts AssistantTouchService.
        activity.findViewById(R.id.cardViewStartNotification).performClick();
        assertTrue(prefs.getBoolean("assistantMainStart", false));
        assertEquals("Stop Touch Assistant", text(activity, R.id.txtViewStartNotification));
        assertEquals(R.drawable.icn_notification_off, shadowOf(activity.notificationIcon.getDrawable()).getCreatedFromResId());
        assertEquals(AssistantTouchService.class.getName(), nextStartedService());

        // A second click reverses each of those steps and stops the service instead.
        activity.findViewById(R.id.cardViewStartNotification).performClick();
        assertFalse(prefs.getBoolean("assistantMainStart", true));
        assertEquals("Start Touch Assistant", text(activity, R.id.txtViewStartNotification));
        assertEquals(AssistantTouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sliderChangesAreStoredAndRestartTheServiceAtMostOncePerSecond() {
        MainActivity activity = start();
        SeekBar width = activity.findViewById(R.id.seekBarViewWidth);
        // The slider is its own change listener, so calling it with fromUser true acts like a user
        // drag.
        SeekBar.OnSeekBarChangeListener user = (SeekBar.OnSeekBarChangeListener) width;
        // Width steps by 1, so progress 20 stores 20, and the first change restarts the service at
        // once.
        user.onProgressChanged(width, 20, true);
        assertEquals(20, prefs.getInt("assistantWidth", 0));
        assertEquals(AssistantTouchService.class.getName(), nextStartedService());

        // A burst inside the next 1010 ms goes to one deferred restart.
        user.onProgressChanged(width, 21, true);
        // No start is recorded yet for either of these two changes.
        user.onProgressChanged(width, 22, true);
        assertNull(nextStartedService());
        // After 1010 ms exactly one restart has run, and the stored width is the burst's last
        // value, 22.
        idle(1010);
        assertEquals(AssistantTouchService.class.getName(), nextStartedService());
        assertNull(nextStartedService());
        assertEquals(22, prefs.getInt("assistantWidth", 0));

        SeekBar columns = activity.findViewById(R.id.seekBarViewColumns);
        ((SeekBar.OnSeekBarChangeListener) columns).onProgressChanged(columns, 0, true);
        // Progress 0 on the columns slider is stored as 1.
        assertEquals(1, prefs.getInt("assistatntFields", 0));
    }

    @Test
    public void locationDialogStoresTheChosenPlaceAndMovesTheSlider() {
        // Location 2 is stored beforehand so the dialog should open with it checked.
        prefs.edit().putInt("assisantLocation", 2).commit();
        MainActivity activity = start();
        activity.findViewById(R.id.cardViewCreateShortcut).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The nine places are indexed as stored, and index 7 is Center right.
        assertEquals(9, list.getCount());
        assertEquals("Center right", list.getItemAtPosition(7));
        assertEquals(2, list.getCheckedItemPosition());

        // Choosing item 4 and then Save should store 4, then stop and restart the slider service.
        list.performItemClick(null, 4, 4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // The fallback 7 differs from 4, so this assertion fails if nothing was stored.
        assertEquals(4, prefs.getInt("assisantLocation", 7));
        assertEquals(AssistantTouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AssistantTouchService.class.getName(), nextStartedService());
    }

    @Test
    public void colourDialogSavesThePickedColour() {
        // The stored colour and one recent colour are set before start so the dialog has both to
        // show.
        prefs.edit().putInt("assistantColor", 0xFF112233).commit();
        new RecentColorsStore(app).add("#445566");
        MainActivity activity = start();
        activity.findViewById(R.id.cardViewColor).performClick();
        // idle advances the main looper by 100 ms so posted work runs before the dialog is read.
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = dialog.findViewById(R.id.colorPicker);
        // The picker opens on the stored colour, and the recent list shows the one saved entry.
        assertEquals(0xFF112233, picker.getColor());
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.recentColorsRV)).getAdapter().getItemCount());

        // A touch at the top left corner picks pure red.
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Positive saves the picked red to preferences, the preview card and the front of the
        // recent colours as #FF0000, and restarts the service.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Color.RED, prefs.getInt("assistantColor", 0));
        assertEquals(Color.RED, activity.colorPreview.getCardBackgroundColor().getDefaultColor());
        assertEquals("#FF0000", new RecentColorsStore(app).a().get(0));
        assertEquals(AssistantTouchService.class.getName(), nextStartedService());
    }

    @Test
    public void appPickerListsStoredAppsFirstAndTogglesThem() {
        // Runs AsyncTask work on the calling thread so the app list has loaded by the time idle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Two installed apps besides this app itself, with only Zulu stored.
        TestDevice.install("com.example.zulu", "Zulu");
        TestDevice.install("com.example.alpha", "Alpha");
        TestDevice.store("com.example.zulu");
        MainActivity activity = start();
        activity.findViewById(R.id.cardViewChooseApps).performClick();
        idle(100);
        AppPickerDialog picker = (AppPickerDialog) activity.getSupportFragmentManager().findFragmentByTag(AppPickerDialog.class.getName());
        List<String> shown = new ArrayList<>();
        for (ApplicationInfo info : picker.adapter.apps) shown.add(info.packageName);
        // Stored apps come first, then the unstored ones; this app's own package is among the
        // installed apps listed.
        assertEquals(List.of("com.example.zulu", "com.example.alpha", app.getPackageName()), shown);
        assertEquals(3, picker.recyclerView.getChildCount());
        // The pull-to-refresh spinner is off once loading ends.
        assertFalse(picker.refreshLayout.isRefreshing());

        // Taps remove Zulu and store Alpha; a swipe reloads the list with Alpha first and the rest by label.
        picker.recyclerView.getChildAt(0).performClick();
        // Child 0 is Zulu, so its tap removes it; child 1 is Alpha, so its tap stores it.
        picker.recyclerView.getChildAt(1).performClick();
        // Calls the refresh listener directly, as a swipe would, to reload the list.
        new RefreshListener(picker).onRefresh();
        idle(100);
        shown.clear();
        for (ApplicationInfo info : picker.adapter.apps) shown.add(info.packageName);
        // Alpha is now stored and leads; the unstored rest follow, with this app before Zulu.
        assertEquals(List.of("com.example.alpha", app.getPackageName(), "com.example.zulu"), shown);
        assertEquals(3, picker.recyclerView.getChildCount());

        // OK closes the picker, updates the count to one app, and starts AppAssistantService with
        // the previewOnly action.
        picker.rootView.findViewById(R.id.viewOk).performClick();
        idle(100);
        assertEquals("1 app selected", text(activity, R.id.txtViewAppCount));
        Intent preview = shadowOf(app).getNextStartedService();
        assertEquals(AppAssistantService.class.getName(), preview.getComponent().getClassName());
        assertEquals("previewOnly", preview.getAction());
    }

    @Test
    public void rateUsOpensTheStoreOrFallsBackToTheWebPage() {
        MainActivity activity = start();
        activity.findViewById(R.id.cardViewRateUs).performClick();
        // Without activity checks any start succeeds, so the market URI is recorded first.
        assertEquals("market://details?id=com.calriza.touchassistant", shadowOf(app).getNextStartedActivity().getDataString());

        // With checks on, a start that no activity resolves throws, so the market link fails and
        // the https page opens instead through the added browser.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        activity.findViewById(R.id.cardViewRateUs).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.calriza.touchassistant",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    // Runs the drawer's slide, which the screen's drawing would advance frame by frame.
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms, about a second, with computeScroll moving the drawer each frame.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void homeButtonOpensTheDrawerAndAMenuChoiceClosesIt() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.my_drawer_layout);
        // Home opens a closed drawer and closes an open one.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        // Selecting navigation item 1 closes the open drawer.
        activity.onNavigationItemSelected(new RoboMenuItem(1));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void withoutOverlayPermissionAskForIt() {
        // Without overlay permission the activity shows a dialog whose positive button opens the
        // system overlay settings for this package.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        assertEquals("package:com.calriza.touchassistant", settings.getDataString());
    }
}
