// Stand-in for the Mobile Ads SDK, which this build cannot have (an ad service): only what the app calls.
package com.google.ads.mediation.admob;

/**
 * The ad network adapter whose class keys the network extras of an AdRequest.
 */
public class AdMobAdapter {
}
