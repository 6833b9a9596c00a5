/*
 * Builds the app list shown by MainActivity: reload reads every launcher activity from the package
 * manager, marks each with its lock state from the activity's lock database, sorts by the stored
 * order and then reapplies the current search through filter. allItems holds everything loaded,
 * items only the rows that match the search; getView and the click listeners index into items,
 * while getSelectedCount counts over allItems. setLocked writes a change to the item and to the
 * database together, so the row icon and the stored state stay in step.
 */
package com.syritor.AppLock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list of apps with their lock state. MainActivity fills the locked list's items itself.
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * One launchable app: its label and icon for the row, its install time for sorting and the
     * date column, and whether it is locked.
     */
    public static class AppItem {
        String label, packageName;
        Drawable icon;
        long installTime;
        boolean locked;
    }

    private final Context context;
    private final MainActivity activity;
    private final ArrayList<AppItem> allItems = new ArrayList<>();
    /** The apps shown: allItems filtered by the search text. */
    ArrayList<AppItem> items = new ArrayList<>();
    /**
     * Kept lowercased, so reload can rebuild items with the same search after allItems is
     * refilled.
     */
    private String searchText = "";

    public AppListAdapter(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Reads the launchable apps, AppLock left out, and their lock state again; sorts them by name,
     * or with "sortOrder" 1 by install date, newest first; keeps the search text.
     */
    public void reload() {
        PackageManager packageManager = context.getPackageManager();
        allItems.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            AppItem item = new AppItem();
            item.packageName = info.activityInfo.packageName;
            // AppLock's own entry is skipped, so it never appears in the list to be locked.
            if (item.packageName.equals(context.getPackageName())) continue;
            item.label = info.loadLabel(packageManager).toString();
            item.icon = info.loadIcon(packageManager);
            try {
                // An app that vanished between the query and this lookup gets 0, which sorts it
                // last by date.
                item.installTime = packageManager.getPackageInfo(item.packageName, 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                item.installTime = 0;
            }
            item.locked = activity.lockDatabase.isLocked(item.packageName);
            allItems.add(item);
        }
        int order = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("sortOrder", 0);
        // Negating the time makes the ascending comparator put the newest first, e.g. times 3000,
        // 2000 and 1000 come out in that order.
        allItems.sort(order == 1 ? Comparator.comparingLong((AppItem item) -> -item.installTime)
                : Comparator.comparing((AppItem item) -> item.label, String.CASE_INSENSITIVE_ORDER));
        // Rebuilds items and notifies the view; without it the list would still show the rows from
        // before the reload.
        filter(searchText);
    }

    /** Shows the apps whose name holds the text, case-insensitive. */
    void filter(String text) {
        // Both sides are lowercased, so "AMM" matches "gamma"; an empty text matches every label.
        searchText = text.toLowerCase();
        items.clear();
        for (AppItem item : allItems) {
            if (item.label.toLowerCase().contains(searchText)) items.add(item);
        }
        notifyDataSetChanged();
    }

    void setLocked(AppItem item, boolean locked) {
        item.locked = locked;
        // A repeated lock is ignored by the database's insert, so calling this twice is harmless.
        activity.lockDatabase.setLocked(item.packageName, locked);
        notifyDataSetChanged();
    }

    /** The number of locked apps, shown or not. */
    public int getSelectedCount() {
        int count = 0;
        for (AppItem item : allItems) {
            if (item.locked) count++;
        }
        return count;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, as rows have no stable key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when the list hands one back, so every view in the row is set again
        // below, the lock icon included.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        AppItem item = items.get(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(item.icon);
        ((TextView) row.findViewById(R.id.app_name)).setText(item.label);
        ((TextView) row.findViewById(R.id.app_date)).setText(activity.formatDate(item.installTime));
        // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout either
        // way.
        row.findViewById(R.id.app_lock).setVisibility(item.locked ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
