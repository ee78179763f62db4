/*
 * Follows the start-up chain one activity at a time and checks each step through the intent it
 * started: Consent_ settles ad consent and starts Splash_, which shows an ad dialog and starts
 * MainWithAds_. Stored consent lives in the RGPD_PREFERENCES file that AppRun reads and writes,
 * and the de-rDE qualifier is the EEA case. Background work runs in place, but posted main-thread
 * work still needs an idle, either directly or through next. The last test carries a shared
 * image's Uri as a string extra through all three screens onto the board.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

import static com.brilezo.gallegoFalcon.PDL.activity.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilezo.gallegoFalcon.PDLNormalJA.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Launch and consent, the consent form, a shared image, the splash and its ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Before
    public void setUp() {
        runBackgroundInPlace();
    }

    /**
     * The check compares class names because the started intents name their target by component.
     */
    private static void assertOpens(Class<?> expected, Intent intent) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static Consent_ launch() {
        // The activity is built with no intent, set up and returned.
        return Robolectric.buildActivity(Consent_.class).setup().get();
    }

    @Test
    public void launchOutsideEeaStoresNoEeaConsentAndLaterLaunchesSkipTheCheck() {
        Consent_ first = launch();
        // While the consent check runs, the loading text shows and the start button is hidden.
        assertEquals(View.VISIBLE, first.loadingText.getVisibility());
        assertEquals(View.GONE, first.startButton.getVisibility());
        assertOpens(Splash_.class, next(first));
        assertTrue(first.isFinishing());
        assertTrue(consent().getBoolean("CONSENT_GIVEN", false));
        // Outside the EEA, consent is recorded as given together with NO_EEA.
        assertTrue(consent().getBoolean("NO_EEA", false));

        Consent_ second = launch();
        // With consent already stored, the splash is started during setup itself, so no idle is
        // needed.
        assertOpens(Splash_.class, shadowOf(second).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void formInEeaStoresNonPersonalizedChoice() {
        Consent_ consent = launch();
        idle();
        // Inside the EEA nothing is started until the form is answered.
        assertNull(shadowOf(consent).getNextStartedActivity());
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The form has three choices: item 1 gives non-personalized ads and item 2 the paid
        // version.
        assertEquals(3, shadowOf(form).getItems().length);

        shadowOf(form).clickOnItem(1);
        assertOpens(Splash_.class, next(consent));
        assertTrue(consent().getBoolean("CONSENT_GIVEN", false));
        assertFalse(consent().getBoolean("PERSONALIZED", true));
        // Both PERSONALIZED and NO_EEA are read with true as the default, so false proves that
        // false was written.
        assertFalse(consent().getBoolean("NO_EEA", true));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void adFreeChoiceOpensTheStorePageOfThePaidVersion() {
        Consent_ consent = launch();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent store = next(consent);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is built from the R.string.paid_version id, and this choice stores no
        // consent.
        assertEquals("market://details?id=" + consent.getString(R.string.paid_version),
                store.getDataString());
        assertFalse(consent().getBoolean("CONSENT_GIVEN", false));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void knownStatusInEeaIsStoredAndAnInfoErrorGoesOnWithoutConsent() {
        // A status that the consent library already knows is stored without showing the form.
        ConsentInformation.getInstance(app()).setConsentStatus(ConsentStatus.PERSONALIZED);
        assertOpens(Splash_.class, next(launch()));
        assertTrue(consent().getBoolean("PERSONALIZED", false));
        assertFalse(consent().getBoolean("NO_EEA", true));

        // Stored consent is cleared, so the next launch goes through the check again.
        consent().edit().clear().commit();
        ActivityController<Consent_> controller =
                Robolectric.buildActivity(Consent_.class).create().start();
        ReflectionHelpers.setField(controller.get().adsManager, "publisherId", "");
        controller.resume();
        // On this info error the splash still opens, but no consent is stored.
        assertOpens(Splash_.class, next(controller.get()));
        assertFalse(consent().getBoolean("CONSENT_GIVEN", false));
    }

    private static TextView adText() {
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The ad dialog's content holds a TextView whose text names the kind of ad.
        return (TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void splashShowsNonPersonalizedAdAndItsStartButtonOpensTheBoard() {
        // Stored non-personalized consent makes the splash label its ad as non-personalized.
        storeConsent(false, false);
        Intent intent = new Intent(app(), Splash_.class).putExtra("uri", "content://images/1");
        Splash_ splash = Robolectric.buildActivity(Splash_.class, intent).setup().get();
        assertEquals("Ad\n(non-personalized)", adText().getText().toString());
        // With the ad shown, the start button appears and the loading text becomes invisible
        // rather than gone.
        assertEquals(View.VISIBLE, splash.startButton.getVisibility());
        assertEquals(View.INVISIBLE, splash.loadingText.getVisibility());

        splash.startButton.performClick();
        Intent main = next(splash);
        assertOpens(MainWithAds_.class, main);
        // The uri extra given to the splash is passed on to the board unchanged.
        assertEquals("content://images/1", main.getStringExtra("uri"));
    }

    @Test
    public void closingThePersonalizedAdOpensTheBoard() {
        // With no consent stored the ad is labelled just Ad, and clicking it opens the board.
        Splash_ splash = Robolectric.buildActivity(Splash_.class).setup().get();
        idle();
        TextView ad = adText();
        assertEquals("Ad", ad.getText().toString());
        ad.performClick();
        assertOpens(MainWithAds_.class, next(splash));
    }

    @Test
    public void sharedImageTravelsToTheBoardAfterTheReadPermission() throws Exception {
        File file = new File(app().getCacheDir(), "shared.png");
        // A 20 by 20 red PNG written to the cache is the shared image.
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri).setClass(app(), Consent_.class);

        // Consent turns the EXTRA_STREAM Uri into a string extra named uri for the splash.
        Intent splashIntent = next(Robolectric.buildActivity(Consent_.class, send).setup().get());
        assertEquals(uri.toString(), splashIntent.getStringExtra("uri"));
        Splash_ splash = Robolectric.buildActivity(Splash_.class, splashIntent).setup().get();
        idle();
        adText().performClick();
        Intent mainIntent = next(splash);
        assertEquals(uri.toString(), mainIntent.getStringExtra("uri"));

        // Read permission is granted before the board starts, so the load goes ahead.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainWithAds_ main = board(mainIntent).get();
        Bitmap board = main.drawingView.getBitmap();
        // The board's centre is red while the corner at (2, 2) stays white, so the small image
        // does not cover the whole board.
        assertEquals(Color.RED, board.getPixel(board.getWidth() / 2, board.getHeight() / 2));
        assertEquals(Color.WHITE, board.getPixel(2, 2));
        // Once the image is loaded, the board holds no image Uri.
        assertNull(main.imageUri);
    }
}
