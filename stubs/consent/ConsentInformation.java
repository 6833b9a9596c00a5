// Stand-in for the consent SDK, which no registry here serves: the update completes at once without
// error, privacy options are always required, and the form is a plain dialog whose answer is kept.
package consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    public interface OnConsentListener {
        void onConsentFormDismissed(ConsentFormError error);
    }

    private final SharedPreferences prefs;

    public ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, OnConsentListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public boolean canRequestAds() {
        // The real SDK answers from consent status; here only a stored Yes from the dialog makes
        // this true.
        return prefs.getBoolean("adsAllowed", false);
    }

    public boolean isPrivacyOptionsRequired() {
        return true;
    }

    public void showConsentForm(Activity activity, OnConsentListener listener) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage("May AppLock show ads?")
                .setPositiveButton("Yes", (dialog, which) -> answer(true, listener))
                .setNegativeButton("No", (dialog, which) -> answer(false, listener))
                .show();
    }

    private void answer(boolean adsAllowed, OnConsentListener listener) {
        prefs.edit().putBoolean("adsAllowed", adsAllowed).apply();
        listener.onConsentFormDismissed(null);
    }
}
