/*
 * Entry screen that waits for ad consent and captures an image shared into the app. onCreate keeps
 * the stream uri of an ACTION_SEND intent with an image MIME type. onResume registers for consent
 * results and either moves on at once, when consent is already given, or asks the consent manager
 * for it. onFinished opens Splash_, passing the shared uri as a "uri" string extra, and closes
 * this screen.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilezo.gallegoFalcon.PDL.consent.ConsentCallback;
import com.brilezo.gallegoFalcon.PDL.consent.ConsentManager;

public class ShareEntryActivity extends AppCompatActivity implements ConsentCallback {

    private final static String logTag = "JD_" + ShareEntryActivity.class.getSimpleName();
    private Uri sharedImageUri = null;

    // View elements

    TextView loadingText;
    Button startButton;

    ConsentManager adsManager;

    @Override
    public void onFinished() {
        // Start splash screen
        Intent intent = new Intent(this.getBaseContext(), Splash_.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Without a shared image the splash starts with no extra, and the painting screen opens
        // without loading an image.
        if (sharedImageUri != null) {
            Log.d(logTag, "START IMAGE: " + sharedImageUri.toString());

            intent.putExtra("uri", sharedImageUri.toString());
        }

        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get intent, action and MIME type

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Any other action, a missing type or a non-image type leaves sharedImageUri null; calling
        // equals on the constant also handles a null action.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri uri =  intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    sharedImageUri = uri;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The subclass must have bound these views and set adsManager before this runs.
        loadingText.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);

        // Register for consent results

        adsManager.setCallback(this);

        // Already got consent, go to loading site

        if (adsManager.isConsentGiven()) {
            onFinished();
        } else {
            adsManager.requestConsentInfo();
        }
    }
}
