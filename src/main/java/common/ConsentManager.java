/*
 * Keeps one ConsentManager per application context in a static field and passes every call
 * straight to the ConsentInformation made with that context, so all screens share one consent
 * state. Update requests and the form take the calling activity and report back through the given
 * listener.
 */
package common;

import android.app.Activity;
import android.content.Context;

import consent.ConsentInformation;

/**
 * One for the app: wraps the consent SDK's information and form.
 */
public class ConsentManager {
    private static ConsentManager instance;
    private final Context appContext;
    private final ConsentInformation consentInformation;

    /**
     * Private: callers get the instance only through getInstance, which always passes the
     * application context.
     */
    private ConsentManager(Context appContext) {
        this.appContext = appContext;
        consentInformation = new ConsentInformation(appContext);
    }

    public static ConsentManager getInstance(Context context) {
        // A new application (as under a test host) gets its own manager.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new ConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentInformation.OnConsentListener listener) {
        consentInformation.requestConsentInfoUpdate(activity, listener);
    }

    public void showConsentForm(Activity activity, ConsentInformation.OnConsentListener listener) {
        consentInformation.showConsentForm(activity, listener);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.isPrivacyOptionsRequired();
    }
}
