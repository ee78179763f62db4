// Stand-in for the Consent SDK, which this build cannot have (an ad service): only what the app calls.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormError(String reason) {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
