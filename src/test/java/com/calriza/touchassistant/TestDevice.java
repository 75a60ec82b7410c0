/*
 * All helpers are static and act on the application Robolectric provides through
 * RuntimeEnvironment. What install and store add there stays visible for the rest of the current
 * test. idle moves the paused main looper's clock forward, and nextStartedService reads back
 * service starts one at a time.
 */
package com.calriza.touchassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.calriza.touchassistant.data.ChatContentProvider;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What the tests do to the Robolectric device: let time pass, install apps, store chosen ones.
 */
final class TestDevice {

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given span and moves the clock
        // forward; posts delayed beyond millis stay queued for a later idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String nextStartedService() {
        // Removes the oldest recorded startService intent from the list, so repeated calls walk
        // the starts in order and give null once none remain.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Returns only the target class name, which requires the started intent to name an
        // explicit component.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void store(String packageName) {
        ContentValues values = new ContentValues();
        // Inserts one row through the app's content resolver at ChatContentProvider.chatsUri, with
        // the package name under the chatContent key.
        values.put("chatContent", packageName);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ChatContentProvider.chatsUri, values);
    }

    static void install(String packageName, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel when it is set, so the label shows without any
        // string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A package alone has no launcher entry, so this adds an activity named after the package
        // plus .Main with a MAIN/LAUNCHER filter; for example, com.x gets com.x.Main.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
