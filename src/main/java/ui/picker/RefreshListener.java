package ui.picker;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds the picker for the swipe refresh callback.
 */
public final class RefreshListener implements SwipeRefreshLayout.f_2 {

     public final AppPickerDialog picker;

    public RefreshListener(AppPickerDialog picker) {
       this.picker = picker;
    }
}
