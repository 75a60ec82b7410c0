/*
 * Shows installed, launchable apps in a dialog with pull-to-refresh, using AppListAdapter for the
 * rows. Each resume and each swipe runs LoadAppsTask. Its onPreExecute empties the adapter on the
 * main thread, doInBackground queries packages and puts already-added apps first, and
 * onPostExecute appends the result and stops the spinner. The installedApps and chatItems fields
 * carry data from the background step to the main thread. onCreateView must build the adapter and
 * views before the task runs, which the fragment lifecycle ensures for onResume.
 */
package ui.picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calriza.touchassistant.AppTouchAssistant;
import com.calriza.touchassistant.R;

import model.AssistantEntry;
import model.AssistantEntryRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppPickerDialog extends DialogFragment {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public AppListAdapter adapter;
    public View rootView;
    public DialogInterface.OnDismissListener dismissListener;
    public ArrayList chatItems = new ArrayList();
    public List<ApplicationInfo> installedApps = new ArrayList<>();

    @Override
    public final void onResume() {
        // Starts a reload on every resume, so returning to the dialog picks up apps installed or
        // removed meanwhile.
        new LoadAppsTask().execute(new Void[0]);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_app_picker, container, false);

        Dialog dialog = getDialog();
        // requestFeature works only before the window's content is set; here it drops the dialog's
        // title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        adapter = new AppListAdapter(new ArrayList());
        recyclerView = rootView.findViewById(R.id.recyclerViewApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        refreshLayout = rootView.findViewById(R.id.refresh_recyclerview);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        // The spinner stays on until LoadAppsTask.onPostExecute turns it off.
        refreshLayout.setRefreshing(true);
        rootView.findViewById(R.id.viewOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppPickerDialog.this.dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwards the dismissal to whoever set dismissListener, after the fragment's own
        // handling; a null listener is skipped.
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    public final class LoadAppsTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            final RecyclerView recyclerView = AppPickerDialog.this.recyclerView;
            recyclerView.setAdapter(AppPickerDialog.this.adapter);
            AppListAdapter adapter = AppPickerDialog.this.adapter;
            List<ApplicationInfo> apps = adapter.apps;
            int size = apps.size();
            // Removes from index 0 once per item, then sends one range notice: 12 rows give 12
            // removals and notifyItemRangeRemoved(0, 12).
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    apps.remove(0);
                }
                adapter.notifyItemRangeRemoved(0, size);
            }
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] args) {
            AppPickerDialog dialog = AppPickerDialog.this;
            dialog.installedApps.clear();
            // Returns every installed package; the loop below keeps only those with a launch
            // intent.
            List<ApplicationInfo> apps = AppTouchAssistant.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            List<ApplicationInfo> installedApps = new ArrayList<>();
            List<ApplicationInfo> installedAppsRemaining = new ArrayList<>();
            dialog.chatItems = AssistantEntryRepository.loadAll();
            for (ApplicationInfo info: apps) {
                try {
                    Intent i = AppTouchAssistant.packageManager.getLaunchIntentForPackage(info.packageName);
                    // Packages with no launch intent are left out of both lists.
                    if (i == null)
                        continue;
                    String packageName = info.packageName;
                    int chatId = -1;
                    // Same match rule as AppListAdapter.chatIdFor: content equal to the package
                    // name ignoring case, first hit wins, and only ids above zero mark an app as
                    // added.
                    for (Object item : dialog.chatItems) {
                        AssistantEntry chat = (AssistantEntry) item;
                        if (chat.content.equalsIgnoreCase(packageName)) {
                            chatId = chat.id;
                            break;
                        }
                    }
                    if (chatId > 0) {
                        installedApps.add(info);
                    } else {
                        installedAppsRemaining.add(info);
                    }
                } catch (Exception e) {
                    // skip packages that cannot be queried
                }
            }
            Collections.sort(installedAppsRemaining, new AppLabelComparator());
            // Added apps come first, in the order getInstalledApplications gave them, followed by
            // the rest sorted by label.
            installedApps.addAll(installedAppsRemaining);
            // A whole new list replaces the field, so onPostExecute reads the finished result.
            dialog.installedApps = installedApps;
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            // doInBackground always returns null, so this cast sees only null.
            Void result = (Void) o;
            AppListAdapter adapter = AppPickerDialog.this.adapter;
            List<ApplicationInfo> installedApps = AppPickerDialog.this.installedApps;
            adapter.apps.addAll(installedApps);
            // Every loaded app is inserted after the rows removed in onPreExecute.
            adapter.notifyItemRangeInserted(0, installedApps.size());
            // Ends the spinner started in onCreateView or by a swipe.
            AppPickerDialog.this.refreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }

    }

}
