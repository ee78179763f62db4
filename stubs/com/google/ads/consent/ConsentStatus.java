// Stand-in for the Consent SDK, which this build cannot have (an ad service): only what the app calls.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
