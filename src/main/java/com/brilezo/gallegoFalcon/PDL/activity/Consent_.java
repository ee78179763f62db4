/*
 * Consent entry screen: it extends ShareEntryActivity and gives it a consent manager, window setup
 * and view binding. onCreate creates the consent manager before the base onCreate runs, then sets
 * the splash layout. Each setContentView overload fires the injector, which calls onViewChanged to
 * bind the loading text and start button. The order in onCreate means both the views and
 * adsManager exist by the time ShareEntryActivity.onResume uses them.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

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

public final class Consent_ extends ShareEntryActivity
        implements HasViews, OnViewChangedListener
{
    /**
     * Notifier that calls back this activity; it only knows the activity because
     * registerOnViewChangedListener runs while this injector is the installed notifier.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void initialize(Bundle state) {
        // Registers with whichever notifier replaceNotifier installed, which is this injector
        // during onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adsManager = ContextConsentManager.create(this, null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Requested before any layout is set, because window features cannot be requested once
        // content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize runs between the two replaceNotifier calls and before the layout is set, so
        // adsManager exists before ShareEntryActivity.onResume uses it.
        OnViewChangedNotifier helper = OnViewChangedNotifier.replaceNotifier(this.injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the previous notifier so registrations made elsewhere do not land on this
        // injector.
        OnViewChangedNotifier.replaceNotifier(helper);
        setContentView(R.layout.activity_splash);
    }

    /**
     * Every setContentView overload calls injector.notifyViewChanged(this) only after the layout
     * is in place.
     */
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
        // Both assignments are casts from the generic lookup, so a view of another type under
        // these ids throws ClassCastException. The layout must contain both ids, because
        // ShareEntryActivity.onResume uses the views without null checks.
        this.loadingText = viewFinder.internalFindViewById(R.id.textViewLoading);
        this.startButton = viewFinder.internalFindViewById(R.id.buttonStart);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
