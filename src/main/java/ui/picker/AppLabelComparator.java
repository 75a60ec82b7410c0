/*
 * Orders ApplicationInfo objects by their visible labels, loaded through the shared package
 * manager, ignoring case; both arguments must be ApplicationInfo or the cast throws.
 */
package ui.picker;

import android.content.pm.ApplicationInfo;

import com.calriza.touchassistant.AppTouchAssistant;

import java.util.Comparator;

public final class AppLabelComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        return ((ApplicationInfo) obj).loadLabel(AppTouchAssistant.packageManager).toString().compareToIgnoreCase(((ApplicationInfo) obj2).loadLabel(AppTouchAssistant.packageManager).toString());
    }
}
