/*
 * Walks the real start-up chain in one test: each next activity is taken from the intent the
 * previous one started and built with that same intent. Background executors are left as they are,
 * so waitFor polls a condition, idling the main looper and sleeping until the app's own threads
 * have posted their results. start and shot write into the same screens folder, and each shot
 * idles first so it captures a settled screen.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The start command (see README), not a test: runs the app in Robolectric from the MAIN/LAUNCHER
 * entry of its manifest, or, with -Dshare=<image file>, from its ACTION_SEND entry with that image,
 * through the consent check, the splash and its ad, to the drawing board, and writes a PNG of each
 * screen it reaches into target/screens/. The app's own background threads do their work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    /**
     * The path is relative to the working directory the test runs in.
     */
    private final File screens = new File("target/screens");

    @Test
    public void launch() throws Exception {
        Application app = AppRun.app();
        PackageManager packages = app.getPackageManager();
        // The run starts from the launcher intent declared in the manifest, as a home screen
        // would.
        Intent intent = packages.getLaunchIntentForPackage(app.getPackageName());
        // An unset or empty share property keeps the launcher path.
        String share = System.getProperty("share", "");
        if (!share.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share).getAbsoluteFile()));
            // Resolving against the manifest finds the activity that handles the share, and naming
            // it explicitly gives start a class to build.
            ActivityInfo target = packages.resolveActivity(intent, 0).activityInfo;
            intent.setClassName(target.packageName, target.name);
            // The user grants the read permission that the board asks for.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        screens.mkdirs();

        // The consent screen is shot as soon as it is set up, then polled until it starts the next
        // activity.
        Activity consent = start(intent, "1-consent");
        waitFor(() -> shadowOf(consent).peekNextStartedActivity() != null);
        Activity splash = start(shadowOf(consent).getNextStartedActivity(), "2-splash");
        // The splash shows its ad in a dialog, and dismissing the dialog lets the splash go on to
        // the board.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ad = ShadowDialog.getLatestDialog();
        shot(ad.getWindow().getDecorView(), "3-ad");
        ad.dismiss();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        // The board is not shot at setup but later, once its size label has text and its surface
        // has given it a bitmap.
        MainWithAds_ main = (MainWithAds_) start(shadowOf(splash).getNextStartedActivity(), null);
        TextView size = main.findViewById(R.id.viewSize);
        waitFor(() -> size.getText().length() > 0);
        // The surface callbacks are fired here so that the board allocates its bitmap.
        AppRun.showSurface(main.drawingView);
        waitFor(() -> main.drawingView.getBitmap() != null);
        shot(main.getWindow().getDecorView(), "4-board");
    }

    private Activity start(Intent intent, String screen) throws Exception {
        // The class comes from the intent's component, so every intent passed in must name its
        // target explicitly.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Starting " + intent);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (screen != null) shot(activity.getWindow().getDecorView(), screen);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds, each idling the main looper so that
        // results posted from background threads get run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            AppRun.idle();
            Thread.sleep(50);
        }
        // The error does not name the step, but the printed intents show how far the run got.
        if (!condition.getAsBoolean()) throw new AssertionError("The app did not get there");
    }

    private void shot(View root, String name) throws Exception {
        // Pending main-thread work runs first, so the drawing shows the settled screen.
        AppRun.idle();
        // The bitmap takes the root view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
