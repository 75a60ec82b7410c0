package ui.picker;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the picker for the swipe refresh callback.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

     public final AppPickerDialog picker;

    public RefreshListener(AppPickerDialog picker) {
       this.picker = picker;
    }

    @Override
    public void onRefresh() {
        // Reloads the list as the picker does on resume.
        picker.new LoadAppsTask().execute(new Void[0]);
    }
}
