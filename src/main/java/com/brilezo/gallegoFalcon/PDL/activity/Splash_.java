package com.brilezo.gallegoFalcon.PDL.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brilezo.gallegoFalcon.PDL.consent.ContextConsentManager;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import java.util.HashMap;

/**
 * Concrete InterstitialActivity. It creates the consent manager, reads "uri" from the launch
 * intent and binds loadingText and startButton from activity_splash.
 */
public final class Splash_ extends InterstitialActivity
        implements e.a.a.c.a_2, e.a.a.c.b_2
{
    private final e.a.a.c.c_2 injector = new e.a.a.c.c_2();

    public Splash_() {
        new HashMap<>();
    }

    private void initialize(Bundle state) {
        e.a.a.c.c_2.b(this);
        adsManager = ContextConsentManager.create(this, null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadUriFromIntent();
        H(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize runs before super.onCreate, so adsManager is set when
        // InterstitialActivity.onCreate calls loadInterstitialAd.
        e.a.a.c.c_2 helper = e.a.a.c.c_2.c(this.injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        e.a.a.c.c_2.c(helper);
        setContentView(R.layout.activity_splash);
    }
    @Override
    public void setIntent(Intent intent) {
        // Reads the "uri" extra again whenever the intent is replaced.
        super.setIntent(intent);
        loadUriFromIntent();
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.a(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.a(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.a(this);
    }

    @Override
    public void j(e.a.a.c.a_2 viewFinder) {
        this.loadingText = (TextView) viewFinder.g(R.id.textViewLoading);
        this.startButton = (Button) viewFinder.g(R.id.buttonStart);
        // The click listener is attached only when the layout has the button, and it leads to
        // startMainActivity.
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
    public <T extends View> T g(int id) {
        return findViewById(id);
    }

    /**
     * When the extra is absent, imageUri keeps its earlier value.
     */
    private void loadUriFromIntent() {
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("uri")) {
            imageUri = extras.getString("uri");
        }
    }
}
