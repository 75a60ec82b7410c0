/*
 * Lists installed apps with label, package name and icon, and lets each row toggle whether that
 * app is stored as an assistant entry in the chats content provider. An app counts as added when
 * an entry's content equals its package name, ignoring case, and that entry's id is above zero;
 * such rows are painted grey. A click deletes the matching entry or inserts a new one. It then
 * reloads chatItems from the repository so later binds and clicks see the new state.
 */
package ui.picker;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calriza.touchassistant.AppTouchAssistant;
import com.calriza.touchassistant.R;
import com.calriza.touchassistant.data.ChatContentProvider;

import model.AssistantEntry;
import model.AssistantEntryRepository;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends RecyclerView.Adapter {

    public final List<ApplicationInfo> apps;

    /**
     * Loaded once when the adapter is built and reloaded only after a click, so it is a snapshot
     * between toggles.
     */
    public List<AssistantEntry> chatItems = AssistantEntryRepository.loadAll();

    public AppListAdapter(ArrayList apps) {
        // The list is kept by reference; AppPickerDialog empties and refills adapter.apps directly
        // and sends its own change notifications.
        this.apps = (List)apps;
    }

    @Override
    public int getItemCount() {
        return this.apps == null ? 0 : this.apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppViewHolder vHolder = (AppViewHolder) holder;
        final ApplicationInfo info = this.apps.get(position);
        CharSequence label = info.loadLabel(AppTouchAssistant.packageManager);
        vHolder.appName.setText(label);
        vHolder.appDomain.setText(info.packageName);
        Drawable icon = info.loadIcon(AppTouchAssistant.packageManager);
        vHolder.appIcon.setImageDrawable(icon);
        // A new listener per bind captures this row's holder and app, so a recycled row acts on
        // the app it was last bound to.
        final AppClickListener clickListener = new AppClickListener(vHolder, info);
        vHolder.itemView.setOnClickListener(clickListener);
        // Only ids above zero count as added: an id of 7 gives grey, while the -1 from chatIdFor
        // gives transparent.
        int color = (this.chatIdFor(info.packageName) > 0) ? Color.GRAY : Color.TRANSPARENT;
        vHolder.itemView.setBackgroundColor(color);
    }

    // Returns the stored chat id for this package, or -1 if the app is not added
    public final int chatIdFor(String packageName) {
        // Linear scan returning the first match; each entry scanned must have non-null content or
        // equalsIgnoreCase throws NullPointerException.
        for (AssistantEntry chat: this.chatItems) {
            if (chat.content.equalsIgnoreCase(packageName)) return chat.id;
        }
        return -1;
    }

    public final class AppClickListener implements View.OnClickListener {

        // Instance Variables
        public final AppViewHolder holder;
        public final ApplicationInfo info;

        public AppClickListener(AppViewHolder holder, ApplicationInfo info) {
            this.holder = holder;
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            final RecyclerView.ViewHolder holder = this.holder;
            final ApplicationInfo info = this.info;
            final AppListAdapter adapter = AppListAdapter.this;
            int chatId = adapter.chatIdFor(info.packageName);
            if (chatId > 0) {
                AppTouchAssistant.context.getContentResolver().delete(ChatContentProvider.chatsUri, "_id=" + chatId, null);
                // Reloading keeps chatIdFor current, so the next click on this row takes the
                // insert branch instead of deleting the same id again.
                adapter.chatItems =  AssistantEntryRepository.loadAll();
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // add the app to the db
                AssistantEntry chatItem = new AssistantEntry();
                // Content and addInfo both take the package name; the other columns take whatever
                // a new AssistantEntry holds.
                chatItem.content = chatItem.addInfo = info.packageName;
                try {
                    ContentValues values = new ContentValues();
                    values.put("chatCreatedOn", chatItem.createdOn);
                    values.put("chatContent", chatItem.content);
                    values.put("chatStatus", chatItem.status);
                    values.put("chatDateTime", chatItem.dateTime);
                    values.put("chatAddInfo", chatItem.addInfo);
                    values.put("whoIsFrom", chatItem.whoIsFrom);
                    // parseId reads the numeric id from the end of the returned row Uri; a null
                    // Uri or any other failure lands in the empty catch.
                    chatItem.id = (int) ContentUris.parseId(AppTouchAssistant.context.getContentResolver().insert(ChatContentProvider.chatsUri, values));
                } catch (Exception ix) {
                    // insert failures are ignored; the list is reloaded below
                }
                adapter.chatItems = AssistantEntryRepository.loadAll();
                holder.itemView.setBackgroundColor(Color.GRAY);
            }
        }

    }

    // Inner Class: AppViewHolder
    public static final class AppViewHolder extends RecyclerView.ViewHolder {

        // Instance Variables
        public final TextView appName;
        public final TextView appDomain;
        public final ImageView appIcon;
        /**
         * Finds the three views in the record_item layout inflated by onCreateViewHolder.
         */
        public AppViewHolder(View itemView) {
            super(itemView);
            this.appName = (TextView) itemView.findViewById(R.id.txtAppName);
            this.appDomain = (TextView) itemView.findViewById(R.id.txtAppDomain);
            this.appIcon = (ImageView) itemView.findViewById(R.id.imgAppIcon);
        }

    }

}
