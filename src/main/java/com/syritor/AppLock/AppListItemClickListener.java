/*
 * Handles a tap on the full app list: it flips the tapped app's lock state through the shared
 * adapter and then has MainActivity refresh its counts and list state.
 */
package com.syritor.AppLock;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tapping an app in the list locks or unlocks it.
 */
public class AppListItemClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    public AppListItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppListAdapter.AppItem item = MainActivity.appAdapter.items.get(position);
        MainActivity.appAdapter.setLocked(item, !item.locked);
        activity.updateListState(false);
    }
}
