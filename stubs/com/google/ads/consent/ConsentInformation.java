// Stand-in for the Consent SDK, which this build cannot have (an ad service): with no consent
// server, the status is the one last set here, kept in the app's preferences, and the EEA is told
// by the device locale's country.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");
    private static final String STATUS_KEY = "consent_status";
    private static ConsentInformation instance;

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    /**
     * One for the app.
     */
    public static synchronized ConsentInformation getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new ConsentInformation(application);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    /**
     * Answers a moment later on the main thread with the stored status, or with an error when no
     * publisher id is given.
     */
    public void requestConsentInfoUpdate(final String[] publisherIds,
            final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean hasId = false;
                if (publisherIds != null) {
                    for (String id : publisherIds) {
                        hasId |= id != null && !id.isEmpty();
                    }
                }
                if (!hasId) {
                    listener.onFailedToUpdateConsentInfo("No publisher id given");
                    return;
                }
                listener.onConsentInfoUpdated(ConsentStatus.valueOf(preferences().getString(
                        STATUS_KEY, ConsentStatus.UNKNOWN.name())));
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String country = Locale.getDefault().getCountry();
        return country.isEmpty() || EEA_COUNTRIES.contains(country);
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences().edit().putString(STATUS_KEY, consentStatus.name()).apply();
    }
}
