// Stand-in for the Mobile Ads SDK, which this build cannot have (an ad service): only what the app calls.
package com.google.android.gms.ads;

/**
 * Told when a full-screen ad shows, fails to show or is closed by the user.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
