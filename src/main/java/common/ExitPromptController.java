/*
 * Builds a fresh dialog on every show call, titled with the app name; the positive button finishes
 * the activity passed in, while the negative button has no listener and just closes the dialog.
 */
package common;

import android.app.AlertDialog;
import android.content.Context;

import com.syritor.AppLock.MainActivity;
import com.syritor.AppLock.R;

/**
 * Asks whether to leave AppLock; yes closes MainActivity, no keeps it open.
 */
public class ExitPromptController {
    private final Context context;
    private final MainActivity activity;

    public ExitPromptController(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.exit_text)
                .setPositiveButton(R.string.yes_text, (dialog, which) -> activity.finish())
                .setNegativeButton(R.string.no_text, null)
                .show();
    }
}
