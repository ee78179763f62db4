/*
 * Ties InterstitialActivity to the splash layout and the consent manager, and supplies the image
 * uri it forwards. initialize runs before the base onCreate: it creates adsManager so
 * loadInterstitialAd can read it, and copies the "uri" extra into imageUri. setContentView then
 * binds the loading text and start button, and attaches the click handler that skips ahead to the
 * painting screen.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brilezo.gallegoFalcon.PDL.consent.ContextConsentManager;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Splash_ extends InterstitialActivity
        implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void initialize(Bundle state) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adsManager = ContextConsentManager.create(this, null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadUriFromIntent();
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same order as the other screens: the injector is installed while initialize registers
        // this listener, and the previous notifier is restored afterwards.
        OnViewChangedNotifier helper = OnViewChangedNotifier.replaceNotifier(this.injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(helper);
        setContentView(R.layout.activity_splash);
    }
    /**
     * A later setIntent call re-reads the "uri" extra; an intent without it keeps the earlier
     * value.
     */
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        loadUriFromIntent();
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        this.loadingText = viewFinder.internalFindViewById(R.id.textViewLoading);
        this.startButton = viewFinder.internalFindViewById(R.id.buttonStart);
        // The listener is attached only when the layout has a start button.
        if (this.startButton != null) {
            this.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Splash_.this.onStartClicked();
                }
            });
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Reads the string that ShareEntryActivity.onFinished writes; extras without it leave imageUri
     * as it was.
     */
    private void loadUriFromIntent() {
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("uri")) {
            imageUri = extras.getString("uri");
        }
    }
}
