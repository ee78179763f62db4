// Stand-in for the Mobile Ads SDK, which this build cannot have (an ad service): there is no ad
// server, so a loaded ad is a plain full-screen placeholder with the word "Ad".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private final boolean nonPersonalized;
    private FullScreenContentCallback callback;

    private InterstitialAd(boolean nonPersonalized) {
        this.nonPersonalized = nonPersonalized;
    }

    /**
     * Answers a moment later on the main thread: an ad, or an error when no ad unit id is given.
     */
    public static void load(Context context, final String adUnitId, final AdRequest request,
            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    loadCallback.onAdFailedToLoad(new LoadAdError("No ad unit id"));
                    return;
                }
                Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
                loadCallback.onAdLoaded(new InterstitialAd(
                        extras != null && "1".equals(extras.getString("npa"))));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the placeholder over the activity; a tap or back closes it.
     */
    public void show(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText(nonPersonalized ? "Ad\n(non-personalized)" : "Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(48);
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
