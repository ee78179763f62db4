/*
 * Abstract drawing screen that connects a PaintView, a toolbar settings controller and a sound
 * palette. onToolSelected maps each toolbar button id to a change of colour, fill mode, size or
 * panel, or to a confirmation dialog for sharing, saving or clearing. Settings are restored on
 * every resume and stored on every pause in the activity's private preferences, under the same
 * four keys. Saving, and loading through loadImageWithPermission, first pass a runtime permission
 * check, and onRequestPermissionsResult carries on with the load or save once the user answers.
 * onResume and onStop need drawingView to be bound before they run.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brilezo.gallegoFalcon.PDL.PaintView;
import com.brilezo.gallegoFalcon.PDL.drawing.SoundPalette;
import com.brilezo.gallegoFalcon.PDL.drawing.ToolbarController;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import java.io.File;
import java.io.FileOutputStream;

public abstract class PaintActivity extends AppCompatActivity {

    /**
     * Canvas widget; the subclass must bind it before onResume, which hands it this activity
     * through setMain.
     */
    PaintView drawingView;

    /**
     * Containers bound by the subclass: the main and "more" panels, a mask drawn over the canvas,
     * and the security button that PaintAdsActivity may hide.
     */
    LinearLayoutCompat mainWindow, moreWindow, fillingMask, securityButton;

    /**
     * Created lazily by applySettings; null means no settings have been applied yet, and
     * saveSettings then skips writing.
     */
    private ToolbarController drawSettings;

    /**
     * Created on the first restoreSettings call and released in onDestroy.
     */
    private SoundPalette palette;
    /**
     * Pending image uri string; loadImage and a refused read permission both clear it, so each uri
     * is opened at most once.
     */
    String imageUri;

    /**
     * Permission gate for saving. Below API level M (23), or when the permission is already
     * granted, it saves at once; otherwise it requests the permission with code 2912, and the save
     * continues in onRequestPermissionsResult.
     */
    private void ensureWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!this.hasPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 2912);
                return;
            }
        }

        this.saveBitmap();
    }

    /**
     * Returns true below API level M or for a null or empty array; otherwise it returns false at
     * the first permission that is not granted.
     */
    private boolean hasPermissions(String... perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (perms != null) {
                for (String perm : perms) {
                    if (ContextCompat.checkSelfPermission(this, perm)
                            != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    //
    // Loading and saving image
    //
    private void loadImage() {
        try {
            // Any Throwable, such as one from a bad or unreadable uri, is caught and reported with
            // a toast.
            drawingView.setImageFromUri(getContentResolver(), imageUri);
        } catch (Throwable e) {
            Log.d("PDL_MAIN", "Error loading image from uri", e);

            // Show error message
            Toast.makeText(getApplicationContext(),
                    R.string.notLoaded, Toast.LENGTH_SHORT).show();
        }
        // Cleared whether or not loading worked, so the same uri is not retried on the next
        // resume.
        imageUri = null;
    }
    private void saveImage() {
        // Write a message
        Toast msg = Toast.makeText(getApplicationContext(),
                R.string.saving, Toast.LENGTH_SHORT);
        msg.show();

        ensureWritePermission();

        // Cancel message
        msg.cancel();
    }

    /**
     * Hides the extra panel and raises the main one; it runs before every dialog and when the
     * close button is pressed.
     */
    private void showMainWindow() {
        moreWindow.setVisibility(View.GONE);
        mainWindow.bringToFront();
    }

    private void showMoreWindow() {
        moreWindow.setVisibility(View.VISIBLE);
        moreWindow.bringToFront();
    }
    private void saveBitmap() {
        drawingView.saveToGallery();
    }
    /**
     * Permission gate for loading; it works like ensureWritePermission, with request code 3012.
     */
    public void loadImageWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
            if (!this.hasPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 3012);
                return;
            }
        }

        this.loadImage();
    }
    //
    // Main buttons
    //
    public void onToolSelected(int buttonId) {
        // What to do
        switch (buttonId) {
            // Pen and filler differ only in the fill flag; both take the palette colour at the
            // toolbar's selected index.
            case R.id.buttonPen:
                drawingView.setColor(palette.getColor(drawSettings.getColorIndex()));
                drawingView.setFill(false);
                break;

            case R.id.buttonFiller:
                drawingView.setColor(palette.getColor(drawSettings.getColorIndex()));
                drawingView.setFill(true);
                break;

            case R.id.buttonEraser:
                // The eraser always paints with the palette entry at index 1, whatever colour is
                // selected.
                drawingView.setColor(palette.getColor(1));
                drawingView.setFill(false);
                break;

            case R.id.sizer:
                // Applies the size already stored in the toolbar controller.
                drawingView.setSize(drawSettings.getSize());
                break;

            case R.id.buttonMore:
                showMoreWindow();
                break;

            // Share, save and clear each ask for confirmation first; only the positive button
            // acts, and both buttons dismiss the dialog.
            case R.id.buttonShare:
                showMainWindow();
                AlertDialog.Builder shareBuilder = new AlertDialog.Builder(this);
                shareBuilder.setTitle(R.string.share);
                shareBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareImage();
                        dialog.dismiss();
                    }
                });
                shareBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                shareBuilder.create().show();
                break;

            case R.id.buttonSave:
                showMainWindow();
                AlertDialog.Builder saveBuilder = new AlertDialog.Builder(this);
                saveBuilder.setTitle(R.string.save);
                saveBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveImage();
                        dialog.dismiss();
                    }
                });
                saveBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                saveBuilder.create().show();
                break;

            case R.id.buttonClear:
                showMainWindow();
                AlertDialog.Builder cleanBuilder = new AlertDialog.Builder(this);
                cleanBuilder.setTitle(R.string.clean);
                cleanBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        drawingView.clear();
                        dialog.dismiss();
                    }
                });
                cleanBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                cleanBuilder.create().show();
                break;

            case R.id.buttonSecurity:
                // The subclass's onSecurityClicked runs before the main panel is restored.
                onSecurityClicked();
                showMainWindow();
                break;

            case R.id.buttonMoreApps:
                showMainWindow();
                // Opens the uri from the moreAppsDest string in whichever app handles ACTION_VIEW
                // for it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.moreAppsDest))));
                break;

            case R.id.buttonBlack:
                // Selecting a colour also plays that index's sound when sound is on. Ids not
                // matched by any case pass through the switch with no effect.
                drawingView.setColor(palette.getColor(drawSettings.getColorIndex()));
                if (drawSettings.isSoundOn())
                    palette.playSound(drawSettings.getColorIndex());
                break;

            case R.id.buttonClose:
                showMainWindow();
                break;
        }

    }

    /**
     * Hook for the security button; PaintAdsActivity asks the consent manager for information
     * there.
     */
    abstract void onSecurityClicked();

    /**
     * Showing the mask covers the canvas; hiding it also invalidates the drawing view so that it
     * is redrawn.
     */
    public void setMaskVisible(boolean visible) {

        if (visible)
            fillingMask.setVisibility(View.VISIBLE);
        else {
            fillingMask.setVisibility(View.GONE);
            drawingView.invalidate();
        }
    }

    //
    // Settings
    //
    protected void restoreSettings() {
        // Initialize palette
        if (palette == null) {
            // Built once and kept across resumes.
            palette = new SoundPalette(this);
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // Goes through applySettings, which MainWithAds_ overrides to post onto the UI thread.
        applySettings(prefs);
    }

    protected void applySettings(SharedPreferences preferences) {
        if (drawSettings == null)
            drawSettings = new ToolbarController(this);

        // Defaults when nothing is stored yet: sound on, size 10, colour index 0, tool 1. The key
        // names must match those written by saveSettings, including "tamano" for the size.
        boolean sound = preferences.getBoolean("sound", true);
        drawSettings.setSoundOn(sound);

        int size = preferences.getInt("tamano", 10);
        drawSettings.setSize(size);

        int color = preferences.getInt("selectedColor", 0);
        drawSettings.setColorIndex(color);

        int tool = preferences.getInt("tool", 1);
        drawSettings.setTool(tool);

    }

    /**
     * Picks the saved or notSaved message from the flag.
     */
    public void showSaveResult(boolean saved) {
        Toast.makeText(getApplicationContext(), (saved ?
                R.string.saved: R.string.notSaved), Toast.LENGTH_SHORT).show();
    }

    //
    // Sharing
    //
    protected void shareImage() {
        // Nothing is shared when the drawing view returns no bitmap.
        Bitmap bitmap = drawingView.getBitmap();

        if (bitmap == null)
            return;

        try {
            File cachePath = new File(getCacheDir(), "image");
            cachePath.mkdirs();
            // Each share overwrites the same cache file, image/screen.jpg.
            File newFile = new File(cachePath, "screen.jpg");

            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            try {
                // Compresses to JPEG at quality 80; the finally block closes the stream even if
                // compression throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }

            // The authority comes from the fileProvider string and must match a provider declared
            // for this app, or getUriForFile throws, which the catch below handles.
            Uri uri = FileProvider.getUriForFile(this,
                    getText(R.string.fileProvider).toString(), newFile);

            ShareCompat.IntentBuilder intent = ShareCompat.IntentBuilder.from(this);
            intent.setType("image/jpg");
            intent.setChooserTitle(getString(R.string.app_name));
            intent.setStream(uri);
            // The read-grant flag lets the chosen app open the content uri.
            startActivity(intent.createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (Throwable e) {
            // Failures are only logged; the user sees no message.
            Log.e("PDL_MAIN", "Error sharing: " + e.getMessage(), e);
        }
    }
    //
    // Activity events
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set volume buttons to control only media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Settings are written on every pause, matching the restore that runs on every resume.
        saveSettings();
    }

    /**
     * Store toolbox settings
     */
    protected void saveSettings() {
        // Check that activity has been started
        if (drawSettings == null)
            return;

        // Save preferences
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();

        // Writes the four keys that applySettings reads back.
        editor.putBoolean("sound", drawSettings.isSoundOn());

        editor.putInt("selectedColor", drawSettings.getColorIndex());

        editor.putInt("tamano", drawSettings.getSize());

        editor.putInt("tool", drawSettings.getTool());

        // Apply the changes
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // These request codes match the ones passed in ensureWritePermission (2912) and
            // loadImageWithPermission (3012). An empty result array, as after a cancelled request,
            // counts as a refusal.
            case 2912: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.saveBitmap();
                } else {
                    Toast.makeText(this, this.getString(R.string.notSaved), Toast.LENGTH_LONG).show();
                }
                return;
            }

            case 3012: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.loadImage();
                } else {
                    Toast.makeText(this, this.getString(R.string.notLoaded), Toast.LENGTH_LONG).show();
                    // The pending uri is dropped so that a refused read is not retried.
                    imageUri = null;
                }
                return;
            }
        }
    }
    //
    // Override super-classes methods
    //
    @Override
    protected void onResume()
    {
        // The subclass must have bound drawingView and read imageUri before this runs.
        super.onResume();

        // Init drawing view
        drawingView.setMain(this);

        // Load image from uri
        if (imageUri != null) {
            // Only marks the drawing view to start from an image; the load is not called here.
            Log.d("PDL_MAIN", "START IMAGE: " + imageUri);
            drawingView.setStartImage(true);
        }

        // Restore settings
        restoreSettings();
    }

    @Override
    public void onStop() {
        // A backup of the drawing is saved on every stop.
        super.onStop();

        // Save backup
        drawingView.saveBackup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Free the color sounds; a new activity creates its own palette
        if (palette != null)
            palette.release();
    }
}
