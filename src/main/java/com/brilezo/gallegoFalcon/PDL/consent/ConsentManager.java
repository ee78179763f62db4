/*
 * Gets the user's ad consent through the Google consent SDK and stores it as three flags in the
 * RGPD_PREFERENCES shared preferences. privacyUrl, publisherId and activity must be filled in, and
 * setCallback called, before a request runs. A request checks the status for publisherId. Outside
 * the EEA it saves a non-EEA consent, and in the EEA it either saves the known status or loads and
 * shows the consent form, whose listener saves the choice. The read methods then decide from the
 * stored flags whether personalized ads are allowed.
 */
package com.brilezo.gallegoFalcon.PDL.consent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.WindowManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {
	public static String logTag = "JD_" + ConsentManager.class.getSimpleName();
	/**
	 * Package-private, so that a subclass can fill these three fields.
	 */
	String privacyUrl;
	String publisherId;
    Activity activity;

    /**
     * Set by the request methods and used later by the form listener, so a request must run before
     * any form is shown.
     */
    private ConsentInformation consentInformation;
    /**
     * Kept as a field because the load listener has to call show on this same form once it has
     * loaded.
     */
    private ConsentForm consentForm;
    
    private ConsentCallback callback;

    /**
     * Needs no instance. It returns false only when CONSENT_GIVEN is true, NO_EEA is false and
     * PERSONALIZED is false, so empty preferences give true.
     */
    static public boolean isPersonalizedAllowed(Context context) {
        boolean isPersonalized = true;

        SharedPreferences preferences = context.getSharedPreferences("RGPD_PREFERENCES", Context.MODE_PRIVATE);

        if (preferences.getBoolean("CONSENT_GIVEN", false)) {
            if (!preferences.getBoolean("NO_EEA", false)) {
                if (!preferences.getBoolean("PERSONALIZED", true)) {
                    isPersonalized = false;
                }
            }
        }

        return isPersonalized;
    }

    private void showConsentForm(){
        consentForm = null;
        URL privacyUrlJD = null;
        try {
            privacyUrlJD = new URL(privacyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try{
        ConsentForm.Builder consentFormBuilder =
        new  ConsentForm.Builder(activity, privacyUrlJD);
            consentFormBuilder.withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormClosed(ConsentStatus selected, Boolean isInEea) {
                    // For EEA users this branch opens the store listing of the package named by
                    // R.string.paid_version, saving nothing and leaving the callback uncalled. The
                    // market scheme is tried first, and the web link is used when no activity
                    // handles it.
                    if(isInEea){
                        String packageName=activity.getString(R.string.paid_version);
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch(ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    } else {
                        Log.d(logTag,"Form closed: " + selected.name());
                        // Stores the choice in the SDK as well as in preferences.
                        consentInformation.setConsentStatus(selected);
                        // Any other choice, such as the ad-free option, saves nothing but still
                        // ends the flow.
                        if (selected.equals(ConsentStatus.NON_PERSONALIZED)) {
                            saveConsent(true,false,false);
                        } else if (selected.equals(ConsentStatus.PERSONALIZED)) {
                            saveConsent(true,true,false);
                        }
                        callback.onFinished();
                    }
                }

                @Override
                public void onConsentFormError(String errorDescription) {
                    // Consent form error.
                    Log.e(logTag, "Form error: " + errorDescription);
                    callback.onFinished();
                }

                @Override
                public void onConsentFormLoaded() {
                    Log.d(logTag,"Form loaded");
                    // The form loads asynchronously, so the activity window may already be gone.
                    // The resulting BadTokenException is only logged, and the callback is not
                    // called.
                    try {
                        consentForm.show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.d(logTag, "User exit too fast " + e.getMessage());
                    }
                }

                @Override
                public void onConsentFormOpened() {
                    Log.d(logTag,"Form opened");
                }
            });
            consentFormBuilder.withPersonalizedAdsOption();
            consentFormBuilder.withNonPersonalizedAdsOption();
            consentFormBuilder.withAdFreeOption();

            // Building does not show anything. load starts the fetch, and onConsentFormLoaded
            // shows the form.
            consentForm = consentFormBuilder.build();
        consentForm.load();
        }catch(AndroidRuntimeException e){
            saveConsent(true,true,false);
            callback.onFinished();
        }
    }

    public void requestConsentInfo(){
        consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            Log.d(logTag,"Info updated: " + consentStatus.name());
                // An unknown location counts as EEA here.
                boolean isInEea = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
                if (!isInEea) {
                    Log.d(logTag, "NO EEA");
                    // Outside the EEA, personalized consent is stored, and the NO_EEA flag set
                    // here makes the read methods allow personalized ads.
                    saveConsent(true, true, true);
                } else if (consentStatus.equals(ConsentStatus.UNKNOWN)){
                    showConsentForm();
                    // Returns early so that the form listener, not this method, finishes the flow.
                    return;
                } else if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                    saveConsent(true, true, false);
                } else {
                    // Reached for statuses other than UNKNOWN and PERSONALIZED, which are saved as
                    // non-personalized.
                    saveConsent(true, false, false);
                }
                callback.onFinished();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(logTag, "Info error: " + errorDescription);
                // On failure nothing is written, so the earlier stored flags still apply.
                callback.onFinished();
            }
        });
    }

    /**
     * Unlike requestConsentInfo, it shows the form to every EEA user whatever the stored status.
     * It calls the callback only through the form listener, and on failure it only logs.
     */
    public void requestConsentInfoSilently(){
        consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            Log.d(logTag,"Info updated: " + consentStatus.name());
                boolean isInEea = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
                if (!isInEea) {
                    Log.d(logTag, "NO EEA");
                    saveConsent(true, true, true);
                } else {
                    showConsentForm();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(logTag, "Info error: " + errorDescription);
            }
        });
    }

    public boolean isConsentGiven(){
        SharedPreferences pref=activity.getSharedPreferences("RGPD_PREFERENCES", Context.MODE_PRIVATE);
        // Is false until saveConsent has run at least once.
        return pref.getBoolean("CONSENT_GIVEN", false);
    }

    public boolean isNoEea(){
        SharedPreferences pref=activity.getSharedPreferences("RGPD_PREFERENCES", Context.MODE_PRIVATE);
        return pref.getBoolean("NO_EEA", false);
    }

    /**
     * Has the same rule as isPersonalizedAllowed but reads through the held activity.
     */
    public boolean isPersonalized(){
        boolean isPersonalized = true;

        SharedPreferences preferences = activity.getSharedPreferences("RGPD_PREFERENCES", Context.MODE_PRIVATE);

        if (preferences.getBoolean("CONSENT_GIVEN", false)) {
            if (!preferences.getBoolean("NO_EEA", false)) {
                if (!preferences.getBoolean("PERSONALIZED", true)) {
                    isPersonalized = false;
                }
            }
        }

        return isPersonalized;
    }

    /**
     * Writes all three flags together, replacing any earlier values.
     */
    void saveConsent(boolean consentGiven, boolean personalized, boolean noEea){
        SharedPreferences pref=activity.getSharedPreferences("RGPD_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("NO_EEA",noEea);
        editor.putBoolean("CONSENT_GIVEN", consentGiven);
        editor.putBoolean("PERSONALIZED", personalized);
        // commit writes synchronously and blocks the calling thread until the flags are stored.
        editor.commit();
    }
    
    public void setCallback(ConsentCallback callback){
    	this.callback = callback;
    }
}
