/*
 * Launches the app named by an entry's content when a launch intent exists, using the adapter's
 * context, then always runs the adapter's click listener, even when nothing was launched.
 */
package ui.picker;

import android.content.Intent;
import android.view.View;

import com.calriza.touchassistant.AppTouchAssistant;

import model.AssistantEntry;

public final class LaunchClickListener implements View.OnClickListener {

    public final AppIconAdapter adapter;
    public final AssistantEntry chatItem;

    public LaunchClickListener(AppIconAdapter adapter, AssistantEntry chatItem) {
        this.adapter = adapter;
        this.chatItem = chatItem;
    }

    @Override
    public void onClick(View v) {
        // A null intent, such as for a package removed after binding, skips the launch.
        Intent launchIntent = AppTouchAssistant.packageManager.getLaunchIntentForPackage(this.chatItem.content);
        if(launchIntent != null) {
            this.adapter.context.startActivity(launchIntent);
        }
        this.adapter.clickListener.onClick(v);
    }

}
