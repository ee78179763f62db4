package com.brilezo.gallegoFalcon.PDL.activity;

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
 * Concrete ShareEntryActivity. In onCreate it creates the consent manager, sets the window to
 * fullscreen and binds loadingText and startButton from activity_splash.
 */
public final class Consent_ extends ShareEntryActivity
        implements e.a.a.c.a_2, e.a.a.c.b_2
{
    private final e.a.a.c.c_2 injector = new e.a.a.c.c_2();

    public Consent_() {
        new HashMap<>();
    }

    private void initialize(Bundle state) {
        e.a.a.c.c_2.b(this);
        adsManager = ContextConsentManager.create(this, null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        H(1);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize runs between the two c_2.c calls and before the layout is set, so adsManager
        // exists before ShareEntryActivity.onResume uses it.
        e.a.a.c.c_2 helper = e.a.a.c.c_2.c(this.injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        e.a.a.c.c_2.c(helper);
        setContentView(R.layout.activity_splash);
    }

    /**
     * Every setContentView overload calls injector.a(this) only after the layout is in place.
     */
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

    /**
     * These fields are read in ShareEntryActivity.onResume. If the layout lacks either id,
     * findViewById leaves that field null.
     */
    @Override
    public void j(e.a.a.c.a_2 viewFinder) {
        this.loadingText = (TextView) viewFinder.g(R.id.textViewLoading);
        this.startButton = (Button) viewFinder.g(R.id.buttonStart);
    }

    @Override
    public <T extends View> T g(int id) {
        return findViewById(id);
    }
}
