/*
 * Concrete painting screen with ads: it ties PaintAdsActivity to its layout, its consent manager
 * and its launch intent, and moves some base methods onto other threads. initialize sets
 * adsManager and reads the "uri" extra before the base onCreate runs. setContentView then binds
 * the windows, drawing view, mask and security button through onViewChanged. restoreSettings,
 * saveSettings and shareImage run on a background executor, while showSaveResult and applySettings
 * are posted to the UI thread. As a result, restoreSettings builds the palette in the background,
 * and the settings it reads are applied to the toolbar on the UI thread.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brilezo.gallegoFalcon.PDL.consent.ContextConsentManager;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainWithAds_ extends PaintAdsActivity
        implements HasViews, OnViewChangedListener
{
    /**
     * Notifier that calls onViewChanged after each setContentView overload; it learns of this
     * activity through the registration in initialize.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void initialize(Bundle state) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adsManager = ContextConsentManager.create(this, null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadUriFromIntent();
        // Requested before any layout is set, since window features cannot be added afterwards.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize runs between the two replaceNotifier calls and before super.onCreate, so
        // imageUri is read from the launch intent before PaintActivity.onResume checks it.
        OnViewChangedNotifier helper = OnViewChangedNotifier.replaceNotifier(this.injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(helper);
        setContentView(R.layout.activity_main);
    }
    /**
     * Any later setIntent call refreshes imageUri from the new intent; an intent without a "uri"
     * extra keeps the previous value.
     */
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        loadUriFromIntent();
    }


    /**
     * Each overload calls notifyViewChanged only after the base call has put the layout in place,
     * so the lookups in onViewChanged can find its views.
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
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Reads the "uri" string extra that InterstitialActivity.startMainActivity writes; extras
     * without it leave imageUri unchanged.
     */
    private void loadUriFromIntent() {
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("uri")) {
            imageUri = extras.getString("uri");
        }
    }
    @Override
    protected void restoreSettings() {
        // restoreSettings, saveSettings and shareImage run the base call inside
        // BackgroundExecutor.execute. Any Throwable goes to the default uncaught-exception handler
        // instead of back to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // PaintActivity.restoreSettings ends by calling applySettings, which this
                    // class posts back to the UI thread.
                    MainWithAds_.super.restoreSettings();
                } catch (Throwable err) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), err);
                }
            }
        });
    }

    @Override
    protected void saveSettings() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Runs asynchronously, so onPause returns before the preferences are written,
                    // and drawSettings is read from this background thread.
                    MainWithAds_.super.saveSettings();
                } catch (Throwable err) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), err);
                }
            }
        });
    }

    @Override
    public void showSaveResult(final boolean saved) {
        // showSaveResult and applySettings run the base call as a Runnable passed to
        // UiThreadExecutor.runTask.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public final void run() {
                // saved is final so the Runnable can capture it and pass it on.
                MainWithAds_.super.showSaveResult(saved);
            }
        }, 0L);
    }
    @Override
    protected void shareImage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The JPEG write and the chooser start both run on the background thread.
                    MainWithAds_.super.shareImage();
                } catch (Throwable err) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), err);
                }
            }
        });
    }

    @Override
    protected void applySettings(final SharedPreferences preferences) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public final void run() {
                // Toolbar updates happen here on the UI thread, even when restoreSettings calls
                // applySettings from a background thread.
                MainWithAds_.super.applySettings(preferences);
            }
        }, 0L);
    }
    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Binds the base class's views; each must exist in activity_main, since PaintActivity and
        // PaintAdsActivity use them without null checks.
        this.moreWindow = viewFinder.internalFindViewById(R.id.windowMore);
        this.mainWindow = viewFinder.internalFindViewById(R.id.windowMain);
        this.drawingView = viewFinder.internalFindViewById(R.id.pizarra);
        this.fillingMask = viewFinder.internalFindViewById(R.id.fillingMask);
        this.securityButton = viewFinder.internalFindViewById(R.id.buttonSecurity);
    }

}
