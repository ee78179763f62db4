/*
 * Fills the consent manager from app resources and the given context, and moves preference writes
 * onto a background executor. Instances are created only through create.
 */
package com.brilezo.gallegoFalcon.PDL.consent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import org.androidannotations.api.BackgroundExecutor;

public final class ContextConsentManager extends ConsentManager
{
    private Context context;

    private Object host;

    private ContextConsentManager(Context context, Object host) {
        this.context = context;
        this.host = host;

        loadResources();
    }
    
    public static ContextConsentManager create(Context context, Object host) {
        return new ContextConsentManager(context, host);
    }

    private void loadResources() {
        Resources resources = context.getResources();
        this.privacyUrl = resources.getString(R.string.privacy);
        this.publisherId = resources.getString(R.string.pub_id);
        // For any other context, activity stays null, and every ConsentManager method reads
        // preferences or calls the SDK through it.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            Log.w("Rgpd_", "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
    }

    // Guarda las preferencias en segundo plano
    @Override
    void saveConsent(final boolean consentGiven, final boolean personalized, final boolean noEea) {
		// The blocking commit runs here off the calling thread, so callback.onFinished may run
		// before the flags are stored.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
		        try {
		        	ContextConsentManager.super.saveConsent(consentGiven, personalized, noEea);
				} catch (Throwable e) {
					// Passes failures to the default uncaught-exception handler, so the executor
					// does not hide them.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
    }
}
