/*
 * Shows stored assistant entries as a strip of app icons, one row per entry whose content field
 * holds a package name. Each bind looks that package up through the shared package manager to get
 * a label and icon, then wires the card to a LaunchClickListener. An entry whose package is gone
 * gets a blank row and is deleted from the chats content provider. Label visibility comes from the
 * "appNameShow" preference, read once in the constructor, and the click listener passed in runs
 * after each launch.
 */
package ui.picker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.touchassistant.AppTouchAssistant;
import com.calriza.touchassistant.R;
import com.calriza.touchassistant.data.ChatContentProvider;
import com.calriza.touchassistant.service.AppAssistantService;

import model.AssistantEntry;

import java.util.ArrayList;
import java.util.List;

public final class AppIconAdapter extends RecyclerView.Adapter {

    // Instance Variables
    public final List<AssistantEntry> items;
    public final LayoutInflater inflater;
    /**
     * Only the exact value "No" hides labels; any other stored string shows them.
     */
    public String labelMode = "No";
    public final View.OnClickListener clickListener;
    public final Context context;

    public AppIconAdapter(Context context, ArrayList recordList, AppAssistantService.CloseClickListener clickListener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list is held by reference, so changes to it appear once the adapter is
        // notified.
        this.items = recordList;
        this.labelMode = AppTouchAssistant.preferences.getString("appNameShow", this.labelMode);
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = this.inflater.inflate(R.layout.app_item, parent, false);
        return new AppIconViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppIconViewHolder vHolder = (AppIconViewHolder) holder;
        final AssistantEntry chatItem = this.items.get(position);
        try {
            // Throws NameNotFoundException when the package is not installed, which sends the row
            // to the catch block.
            ApplicationInfo appInfo = AppTouchAssistant.packageManager.getApplicationInfo(chatItem.content, 0);
            switch (this.labelMode) {
                case "No": vHolder.appName.setVisibility(View.GONE); break;
                default: vHolder.appName.setVisibility(View.VISIBLE);
            }
            String name = appInfo.loadLabel(AppTouchAssistant.packageManager).toString();
            TextView name_view = vHolder.appName;
            // Labels longer than 8 characters are cut to their first 7: "Calculator" (10) shows as
            // "Calcula", while an 8-character label shows whole.
            String display_name = (name.length() > 8) ? name.substring(0, 7) : name;
            name_view.setText(display_name);
            Drawable icon = appInfo.loadIcon(AppTouchAssistant.packageManager);
            vHolder.appIcon.setImageDrawable(icon);
            // Bound only when the package resolves; a missing package gets a blank row below.
            vHolder.iconCard.setOnClickListener(new LaunchClickListener(this, chatItem));
        } catch (PackageManager.NameNotFoundException ex) {
            // the app is no longer installed, so blank the row and drop its stored entry
            vHolder.appName.setText("");
            vHolder.appIcon.setImageDrawable(null);
            vHolder.iconCard.setOnClickListener(null);
            int chatId = chatItem.id;
            // Entries whose id is -1 are not deleted; every other id is passed as the _id filter.
            if (chatId != -1) {
                AppTouchAssistant.context.getContentResolver().delete(ChatContentProvider.chatsUri, "_id=" + chatId, null);
            }
        }
    }

    // Inner Class: AppIconViewHolder
    public final class AppIconViewHolder extends RecyclerView.ViewHolder {

        // Instance Variables
        public final TextView appName;
        public final ImageView appIcon;
        public final CardView iconCard;

        /**
         * Looks up the three views in the app_item layout inflated by onCreateViewHolder;
         * findViewById returns null if an id is missing there.
         */
        public AppIconViewHolder(View itemView) {
            super(itemView);
            this.appName = (TextView) itemView.findViewById(R.id.txtAppName);
            this.appIcon = (ImageView) itemView.findViewById(R.id.imgAppIcon);
            this.iconCard = (CardView) itemView.findViewById(R.id.viewIconCardView);
        }

    }

}
