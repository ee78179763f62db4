// Stand-in for the Consent SDK, which this build cannot have (an ad service): the form is a plain
// dialog with the options the builder asked for.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * In this stub, load() fetches nothing and reports success unless the privacy URL is null, and
 * show() opens a plain list dialog, unlike the Consent SDK, which loads a hosted web form; the
 * rows follow the personalized, non-personalized and ad-free order, and each row's index picks its
 * entry in statuses.
 */
public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final List<String> labels = new ArrayList<>();
    private final List<ConsentStatus> statuses = new ArrayList<>();

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        if (builder.personalized) {
            labels.add("Personalized ads");
            statuses.add(ConsentStatus.PERSONALIZED);
        }
        if (builder.nonPersonalized) {
            labels.add("Non-personalized ads");
            statuses.add(ConsentStatus.NON_PERSONALIZED);
        }
        if (builder.adFree) {
            // The ad-free choice leaves the status unknown.
            labels.add("Ad-free version");
            statuses.add(null);
        }
    }

    /**
     * Reports a moment later on the main thread that the form loaded, or an error when it has no
     * privacy policy URL.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (privacyUrl == null) {
                    listener.onConsentFormError("No privacy policy URL");
                } else {
                    listener.onConsentFormLoaded();
                }
            }
        });
    }

    /**
     * A choice closes the dialog and reports it.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ads and your data: " + privacyUrl)
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus status = statuses.get(which);
                        listener.onConsentFormClosed(status == null ? ConsentStatus.UNKNOWN : status,
                                status == null);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized, adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
