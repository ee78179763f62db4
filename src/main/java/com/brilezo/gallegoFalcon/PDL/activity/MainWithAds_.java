package com.brilezo.gallegoFalcon.PDL.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.brilezo.gallegoFalcon.PDL.PaintView;
import com.brilezo.gallegoFalcon.PDL.consent.ContextConsentManager;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import java.util.HashMap;

/**
 * Concrete drawing activity. It creates the consent manager, reads an image uri passed under "uri"
 * and binds the view fields from activity_main.
 */
public final class MainWithAds_ extends PaintAdsActivity
        implements e.a.a.c.a_2, e.a.a.c.b_2
{
    private final e.a.a.c.c_2 injector = new e.a.a.c.c_2();

    public MainWithAds_() {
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
        // initialize runs between the two c_2.c calls and before super.onCreate, so imageUri is
        // read from the launch intent before PaintActivity.onResume checks it.
        e.a.a.c.c_2 helper = e.a.a.c.c_2.c(this.injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        e.a.a.c.c_2.c(helper);
        setContentView(R.layout.activity_main);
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
    public <T extends View> T g(int id) {
        return findViewById(id);
    }

    /**
     * When the extra is absent, imageUri keeps its earlier value instead of being cleared.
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
        // restoreSettings, saveSettings and shareImage run the base call inside e.a.a.a_2.e. Any
        // Throwable goes to the default uncaught-exception handler instead of back to the caller.
        e.a.a.a_2.e(new e.a.a.a_2.b_2("", 0L, "") {
            @Override
            public void g() {
                try {
                    MainWithAds_.super.restoreSettings();
                } catch (Throwable err) {
                    Thread thread = Thread.currentThread();
                    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    uncaughtExceptionHandler.uncaughtException(thread, err);
                }
            }
        });
    }

    @Override
    protected void saveSettings() {
        e.a.a.a_2.e(new e.a.a.a_2.b_2("", 0L, "") {
            @Override
            public void g() {
                try {
                    MainWithAds_.super.saveSettings();
                } catch (Throwable err) {
                    Thread thread = Thread.currentThread();
                    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    uncaughtExceptionHandler.uncaughtException(thread, err);
                }
            }
        });
    }

    @Override
    public void showSaveResult(final boolean be) {
        // showSaveResult and applySettings run the base call as a Runnable passed to e.a.a.b_2.d.
        e.a.a.b_2.d("", new Runnable() {
            @Override
            public final void run() {
                MainWithAds_.super.showSaveResult(be);
            }
        }, 0L);
    }
    @Override
    protected void shareImage() {
        e.a.a.a_2.e(new e.a.a.a_2.b_2("", 0L, "") {
            @Override
            public void g() {
                try {
                    MainWithAds_.super.shareImage();
                } catch (Throwable err) {
                    Thread thread = Thread.currentThread();
                    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    uncaughtExceptionHandler.uncaughtException(thread, err);
                }
            }
        });
    }

    @Override
    protected void applySettings(final SharedPreferences preferences) {
        e.a.a.b_2.d("", new Runnable() {
            @Override
            public final void run() {
                MainWithAds_.super.applySettings(preferences);
            }
        }, 0L);
    }
    @Override
    public void j(e.a.a.c.a_2 viewFinder) {
        // PaintActivity uses these fields. An id missing from activity_main leaves its field null.
        this.moreWindow = (LinearLayoutCompat) viewFinder.g(R.id.windowMore);
        this.mainWindow = (LinearLayoutCompat) viewFinder.g(R.id.windowMain);
        this.drawingView = (PaintView) viewFinder.g(R.id.pizarra);
        this.fillingMask = (LinearLayoutCompat) viewFinder.g(R.id.fillingMask);
        this.securityButton = (LinearLayoutCompat) viewFinder.g(R.id.buttonSecurity);
        LinearLayoutCompat moreAppsButton = (LinearLayoutCompat) viewFinder.g(R.id.buttonMoreApps);
    }

}
