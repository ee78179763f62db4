/*
 * Interstitial-ad step between the consent screen and the painting screen. onCreate requests an ad
 * at once, marked non-personalized when the consent manager says so. A load failure, a dismissal
 * or a failure to show each lead to startMainActivity, which opens MainWithAds_ with the pending
 * image uri and finishes this activity. onResume shows the loading text and starts a ten-second
 * timer that reveals the start button, whose click also calls startMainActivity. Subclasses must
 * set adsManager before onCreate and bind loadingText and startButton before onResume.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.brilezo.gallegoFalcon.PDL.consent.ConsentManager;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialActivity extends AppCompatActivity {

    private final static String logTag = "JD_" + InterstitialActivity.class.getSimpleName();

    /**
     * Uri string of an image to open, filled in by a subclass from the launch intent and forwarded
     * unchanged as the "uri" extra.
     */
    String imageUri;

    // View elements

    TextView loadingText;
    Button startButton;

    // Ads

    ConsentManager adsManager;
    /**
     * Holds the ad only while it is loaded or on screen; it is set to null on load failure, on
     * dismissal and on failure to show.
     */
    private InterstitialAd interstitialAd;
    /**
     * At most one pending timer: startTimer cancels any old one, and onDestroy cancels the current
     * one.
     */
    private Timer timer;

    private void showStartButton() {
        loadingText.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
    }

    public void onStartClicked() {
        startMainActivity();
    }

    public void loadInterstitialAd() {
        Bundle extras = new Bundle();
        if (adsManager.isPersonalized()) {
            Log.d(logTag, "Personalized ads");
        } else {
            Log.d(logTag, "Not personalized ads");
            // The "npa" extra set to "1" tells the AdMob adapter to request non-personalized ads.
            extras.putString("npa", "1");
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest request = builder.build();

        InterstitialAd.load(this, getString(R.string.inters_ad_unit_id), request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // There is no ad to show, so the user goes straight to the painting
                        // screen.
                        Log.i(logTag, loadAdError.getMessage());
                        InterstitialActivity.this.interstitialAd = null;
                        startMainActivity();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Log.i(logTag, "onAdLoaded");
                        // The callback is attached before show so that the dismiss and show events
                        // reach this activity.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                InterstitialActivity.this.interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");

                                startMainActivity();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                InterstitialActivity.this.interstitialAd = null;
                                Log.d(logTag, "The ad failed to show.");

                                startMainActivity();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                                // The start button is revealed as soon as the ad appears, without
                                // waiting for the timer.
                                showStartButton();
                            }
                        });

                        InterstitialActivity.this.interstitialAd = interstitialAd;
                        // The ad is shown as soon as it loads; nothing else triggers it.
                        InterstitialActivity.this.interstitialAd.show(InterstitialActivity.this);
                    }
                });
    }

    public void startTimer() {
        // Cancelling first keeps repeated onResume calls from stacking up several timers.
        if (timer != null) {
            Log.d(logTag, "Stoping timer");
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        Log.d(logTag, "Sarting timer");
        // Fires once at an absolute time, 10 * 1000L = 10000 ms after now. The TimerTask runs on
        // the timer's own thread, so the view change is posted with runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStartButton();
                }
            });
            }
        }, new Date(System.currentTimeMillis() + 10 * 1000L));

    }

    public void startMainActivity() {

        // SINGLE_TOP with CLEAR_TOP reuses a MainWithAds_ already in the task and clears the
        // activities above it, instead of stacking a new one.
        Intent intent = new Intent(this.getBaseContext(),
                MainWithAds_.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        if (imageUri != null) {
            Log.d(logTag, "START IMAGE: " + imageUri);

            intent.putExtra("uri", imageUri);
        }

        startActivity(intent);
        // finish removes this screen from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // adsManager must already be set here; the subclass sets it before calling super.onCreate.
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            Log.d(logTag, "Stoping timer");
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen is reset on every resume, so the start button waits the full ten seconds
        // again.
        loadingText.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);

        startTimer();
    }
}
