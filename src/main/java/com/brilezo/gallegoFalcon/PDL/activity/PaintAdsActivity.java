/*
 * Adds consent handling to the painting screen. On each resume it registers itself with the
 * consent manager and hides the security button when isNoEea is true; otherwise the security
 * button asks for consent information silently.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

import android.view.View;

import com.brilezo.gallegoFalcon.PDL.consent.ConsentCallback;
import com.brilezo.gallegoFalcon.PDL.consent.ConsentManager;

public class PaintAdsActivity extends PaintActivity implements ConsentCallback {

    private final static String logTag = "JD_" + PaintAdsActivity.class.getSimpleName();

    ConsentManager adsManager;

    /**
     * Consent results need no action here, so this callback is empty.
     */
    @Override
    public void onFinished() {
    }

    @Override
    void onSecurityClicked() {
        if (!adsManager.isNoEea()) {
            adsManager.requestConsentInfoSilently();
        }
    }

    //
    // Override super-classes methods
    //

    @Override
    protected void onResume()
    {
        super.onResume();

        // Init ads
        adsManager.setCallback(this);

        if (adsManager.isNoEea())
            securityButton.setVisibility(View.GONE);
    }
}
