// Stand-in for the Mobile Ads SDK, which this build cannot have (an ad service): only what the app calls.
package com.google.android.gms.ads;

/**
 * Reported when an ad could not be loaded.
 */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
