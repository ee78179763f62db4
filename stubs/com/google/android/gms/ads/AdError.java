// Stand-in for the Mobile Ads SDK, which this build cannot have (an ad service): only what the app calls.
package com.google.android.gms.ads;

/**
 * An error reported by the ad stand-in, with its message.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
