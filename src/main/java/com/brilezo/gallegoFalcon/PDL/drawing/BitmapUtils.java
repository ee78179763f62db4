/*
 * Static helpers for an Android drawing screen. They pick a BitmapFactory subsample factor from
 * decoded bounds, find or create a named folder under the public Pictures directory, check that
 * external storage is mounted, and broadcast a media-scan request for a written file. The methods
 * share no state and can be called in any order.
 */
package com.brilezo.gallegoFalcon.PDL.drawing;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Helper methods for bitmap sampling, picture storage and the media scanner.
 */
public class BitmapUtils {
  private static final String TAG = "PDL_UTILS";

  /**
   * Reads outWidth and outHeight, so the options must come from an earlier decode that filled
   * them. Each ratio is rounded up and the larger one wins, so 4000x3000 into 1000x1000 gives
   * ceil(3)=3 and ceil(4)=4, which yields 4. The result need not be a power of two.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    double heightRatio = Math.ceil((double) options.outHeight / (double) reqHeight);
    double widthRatio = Math.ceil((double) options.outWidth / (double) reqWidth);
    int sampleSize = (int) (heightRatio > widthRatio ? heightRatio : widthRatio);
    Log.d(TAG, "" + options.outWidth + " x " + options.outHeight + " - " + reqWidth + " x " + reqHeight + " = " + sampleSize);
    return sampleSize;
  }

  /**
   * Returns the existing folder, or the one mkdirs just created, and otherwise null, so callers
   * must check for null.
   */
  public static File getPicturesDirectory(String folder) {
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
    Log.d(TAG, "DIR: " + dir.getAbsolutePath());
    if (dir.exists() && dir.isDirectory()) {
      return dir;
    }
    if (dir.mkdirs()) {
      return dir;
    }
    Log.e(TAG, "Directory not created");
    return null;
  }

  public static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);
  }

  public static void scanFile(AppCompatActivity activity, File file) {
    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = Uri.fromFile(file);
    scanIntent.setData(contentUri);
    activity.sendBroadcast(scanIntent);
  }
}
