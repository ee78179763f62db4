/*
 * Drives the drawing screen through its toolbar actions, with each test building a fresh board
 * through AppRun whose surface is already created and sized. Actions that open a confirmation
 * dialog go through answer, which checks the dialog title, presses a button and then idles the
 * main looper so the chosen action has run. Results are read back from the board's bitmap, from
 * files in shared or app storage, from broadcast and started intents, from toasts and from view
 * visibility. Settings and the board backup are checked across two activities: the first is paused
 * or destroyed, and the second is built afterwards.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

import static com.brilezo.gallegoFalcon.PDL.activity.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brilezo.gallegoFalcon.PDL.UI.Switch;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Clear, save and share, the more panel, settings and backup, the toggles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionsTest {
    @Before
    public void setUp() {
        // Background work then finishes inside the call that starts it, so saves, shares and
        // backups are done before the assertions that follow.
        runBackgroundInPlace();
    }

    /** Clicks the action button and answers its dialog, after checking its title. */
    private static void answer(MainWithAds_ main, int button, int title, int which) {
        // click idles after the button press, so the dialog the button opened is the latest one
        // when it is looked up.
        click(main, button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is found through the AppCompat title view's id, so what is compared is the
        // text the user sees.
        TextView shown = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(main.getString(title), shown.getText().toString());
        dialog.getButton(which).performClick();
        // Idling runs whatever the button's listener posted, so the caller sees the action's
        // result.
        idle();
    }

    @Test
    public void clearAsksFirstThenWhitensTheBoard() {
        MainWithAds_ main = board();
        // A horizontal stroke from x 20 to 120 at y 100 makes its midpoint, (70, 100), black.
        stroke(main.drawingView, 20, 100, 120, 100);
        // Cancelling leaves the stroke in place.
        answer(main, R.id.buttonClear, R.string.clean, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.BLACK, main.drawingView.getBitmap().getPixel(70, 100));

        // Confirming repaints the board white, including the stroke's midpoint.
        answer(main, R.id.buttonClear, R.string.clean, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, main.drawingView.getBitmap().getPixel(70, 100));
    }

    /**
     * BitmapFactory returns null when the bytes are not an image, which the save test checks for.
     */
    private static Bitmap decode(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void saveWritesAPngToThePicturesAlbumAndScansIt() throws IOException {
        // Storage must report mounted and the write permission must be granted beforehand;
        // otherwise the save asks for permission instead, as the denial test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainWithAds_ main = board();
        answer(main, R.id.buttonSave, R.string.save, DialogInterface.BUTTON_POSITIVE);

        // The album is a folder named by R.string.albumName inside the public Pictures directory.
        File album = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), main.getString(R.string.albumName));
        File[] saved = album.listFiles();
        // A single confirmed save must leave exactly one file, and it must be a PNG.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertNotNull(decode(saved[0]));
        // The first broadcast sent is the media scan for the saved file's Uri.
        Intent scan = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals(main.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheDrawingAsAJpegThroughTheFileProvider() throws IOException {
        MainWithAds_ main = board();
        answer(main, R.id.buttonShare, R.string.share, DialogInterface.BUTTON_POSITIVE);

        // The share starts a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The MIME type is compared exactly as the app sets it.
        assertEquals("image/jpg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The stream is a content Uri under the FileProvider authority R.string.fileProvider, not
        // a file Uri.
        assertEquals(main.getString(R.string.fileProvider), uri.getAuthority());
        // The image goes to cache/image/screen.jpg, and its width matching the view's shows that
        // the whole board was exported.
        File jpeg = new File(new File(main.getCacheDir(), "image"), "screen.jpg");
        assertEquals(main.drawingView.getWidth(), decode(jpeg).getWidth());
    }

    @Test
    public void deniedPermissionsShowNotSavedAndNotLoaded() {
        MainWithAds_ main = board();
        // Without the storage permission, confirming a save requests it under code 2912 instead of
        // writing.
        answer(main, R.id.buttonSave, R.string.save, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2912, shadowOf(main).getLastRequestedPermission().requestCode);
        // The denial is fed back by calling the activity's callback directly with the same request
        // code.
        main.onRequestPermissionsResult(2912, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.notSaved), ShadowToast.getTextOfLatestToast());

        // A board started with a uri extra requests read permission under another code, 3012,
        // before loading.
        MainWithAds_ loading = board(new Intent(app(), MainWithAds_.class)
                .putExtra("uri", "file:///missing.png")).get();
        assertEquals(3012, shadowOf(loading).getLastRequestedPermission().requestCode);
        loading.onRequestPermissionsResult(3012, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.notLoaded), ShadowToast.getTextOfLatestToast());
        // After a refused load the activity holds no image Uri.
        assertNull(loading.imageUri);
    }

    @Test
    public void morePanelOpensClosesAndLeadsToMoreApps() {
        MainWithAds_ main = board();
        // The panel starts hidden. The more button shows it and the close button hides it again.
        assertEquals(View.GONE, main.moreWindow.getVisibility());
        click(main, R.id.buttonMore);
        assertEquals(View.VISIBLE, main.moreWindow.getVisibility());
        click(main, R.id.buttonClose);
        assertEquals(View.GONE, main.moreWindow.getVisibility());

        click(main, R.id.buttonMore);
        // Choosing more apps also hides the panel, then opens R.string.moreAppsDest in a view
        // intent.
        click(main, R.id.buttonMoreApps);
        assertEquals(View.GONE, main.moreWindow.getVisibility());
        Intent more = next(main);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(main.getString(R.string.moreAppsDest), more.getDataString());
    }

    /**
     * The de-rDE qualifier is the EEA case in which the consent form can be reopened from the
     * board.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void securityButtonReopensTheFormInEeaAndIsHiddenOutside() {
        // With NO_EEA stored as false the security button shows, and clicking it brings back the
        // three-item consent form.
        storeConsent(true, false);
        MainWithAds_ main = board();
        assertEquals(View.VISIBLE, main.securityButton.getVisibility());
        click(main, R.id.buttonSecurity);
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

        // With NO_EEA stored as true, a newly built board hides the button.
        storeConsent(true, true);
        assertEquals(View.GONE, board().securityButton.getVisibility());
    }

    @Test
    public void settingsAreSavedOnPauseAndRestoredOnResume() {
        // The controller is kept so this first activity can be paused, stopped and destroyed, the
        // point at which its settings must already be saved.
        ActivityController<MainWithAds_> first = board(new Intent(app(), MainWithAds_.class));
        MainWithAds_ main = first.get();
        click(main, R.id.buttonRed);
        // Sound starts on, as the switch test shows, so this click turns it off, and the restored
        // state 0 checks that.
        click(main, R.id.buttonSound);
        click(main, R.id.buttonEraser);
        // A touch at the top of the vertical sizer, y 0, sets the largest size, which the label
        // shows as 50px.
        touch(main.findViewById(R.id.sizer), MotionEvent.ACTION_DOWN, 10, 0);
        first.pause().stop().destroy();

        // The second board is a new activity, so it can only know the choices from what the first
        // one stored.
        MainWithAds_ again = board();
        assertEquals("50px", ((TextView) again.findViewById(R.id.viewSize)).getText().toString());
        assertEquals(1, ((Switch) again.findViewById(R.id.buttonRed)).getActual());
        assertEquals(0, ((Switch) again.findViewById(R.id.buttonSound)).getActual());
        assertEquals(1, ((Switch) again.findViewById(R.id.buttonEraser)).getActual());
        // The eraser and the pen exclude each other, so with the eraser restored the pen reads 0.
        assertEquals(0, ((Switch) again.findViewById(R.id.buttonPen)).getActual());
    }

    /**
     * In landscape, stopping the activity writes files/image.png as a backup of the board.
     */
    @Test
    @Config(qualifiers = "land")
    public void boardIsBackedUpOnStopInLandscapeAndRestoredOnTheNextSurfaceChange() {
        ActivityController<MainWithAds_> first = board(new Intent(app(), MainWithAds_.class));
        stroke(first.get().drawingView, 20, 100, 120, 100);
        first.pause().stop();
        assertTrue(new File(app().getFilesDir(), "image.png").exists());

        // board() emits surfaceChanged after surfaceCreated, and the stroke's midpoint is black
        // again, so the backup is drawn back at that point.
        assertEquals(Color.BLACK, board().drawingView.getBitmap().getPixel(70, 100));
    }

    @Test
    public void backupIsSkippedInPortrait() {
        ActivityController<MainWithAds_> first = board(new Intent(app(), MainWithAds_.class));
        first.pause().stop();
        // In the default portrait configuration, stopping writes no backup file.
        assertFalse(new File(app().getFilesDir(), "image.png").exists());
    }

    @Test
    public void switchCyclesItsTwoStateImagesOnClick() {
        // The sound switch starts in state 1, which its first child image shows.
        Switch sound = board().findViewById(R.id.buttonSound);
        ImageView image = (ImageView) sound.getChildAt(0);
        assertEquals(1, sound.getActual());
        Bitmap on = ((BitmapDrawable) image.getDrawable()).getBitmap();

        sound.performClick();
        assertEquals(0, sound.getActual());
        Bitmap off = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Each state has its own bitmap, told apart both by object identity and by the colour at
        // its centre.
        assertNotSame(on, off);
        assertNotEquals(on.getPixel(on.getWidth() / 2, on.getHeight() / 2),
                off.getPixel(off.getWidth() / 2, off.getHeight() / 2));

        sound.performClick();
        // A second click returns to state 1 and reuses the very same bitmap object.
        assertSame(on, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
