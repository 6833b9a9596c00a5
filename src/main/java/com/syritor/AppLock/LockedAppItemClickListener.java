/*
 * Removes the tapped row from the locked adapter's visible items, unlocks that app through the
 * same adapter, and has MainActivity refresh its counts; the removal comes first so the row is
 * gone when setLocked notifies the list.
 */
package com.syritor.AppLock;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tapping an app in the locked list unlocks it and drops it from that list.
 */
public class LockedAppItemClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    public LockedAppItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity.lockedAdapter.setLocked(MainActivity.lockedAdapter.items.remove(position), false);
        activity.updateListState(false);
    }
}
