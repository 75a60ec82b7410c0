package z2;

import android.content.DialogInterface;

import com.calriza.touchassistant.AppTouchAssistant;

/**
 * Stores the place chosen in the location dialog.
 */
public final class ShortcutLocationPicker implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's position, stored unchanged as the location.
        AppTouchAssistant.preferences.edit().putInt("assisantLocation", which).commit();
    }
}
