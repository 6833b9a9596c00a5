/*
 * The positive button picks name order (0) and the negative one install date (1); either choice is
 * written to "sortOrder", and then the shared app adapter reloads, reading that value back.
 */
package com.syritor.AppLock;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Chooses the app list's order, by name or by install date, keeps it as "sortOrder" and reloads
 * the list.
 */
public class SortOrderDialog extends AlertDialog {

    public SortOrderDialog(Context context, MainActivity activity) {
        super(context);
        setMessage(context.getString(R.string.sort_text));
        setButton(BUTTON_POSITIVE, context.getString(R.string.sort_name), (dialog, which) -> choose(activity, 0));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.sort_date), (dialog, which) -> choose(activity, 1));
    }

    private void choose(MainActivity activity, int order) {
        // apply updates the in-memory preferences at once, so the reload below already sees the
        // new order.
        activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putInt("sortOrder", order).apply();
        MainActivity.appAdapter.reload();
    }
}
