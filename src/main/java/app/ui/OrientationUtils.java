/*
 * Locks an activity to its current orientation and later releases the lock. A BaseActivity goes to
 * the Host variants, which pair pushOrientation with popOrientation. Any other activity gets
 * setRequestedOrientation directly.
 */
package app.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import app.ui.base.BaseActivity;

public abstract class OrientationUtils {

  public static void lockToCurrentOrientation(
      @NonNull Activity aActivity) {
    if (aActivity instanceof BaseActivity) {
      lockToCurrentOrientationHost((BaseActivity) aActivity);
      return;
    }
    int orientation = aActivity.getResources().getConfiguration().orientation;
    // Any non-landscape value, undefined included, locks to portrait. The USER_ variants still
    // allow either direction of that orientation when the user's rotation settings permit.
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      aActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    } else {
      aActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }
  }

  public static void lockToCurrentOrientationHost(
      @NonNull BaseActivity aActivity) {
    int orientation = aActivity.getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      aActivity.pushOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    } else {
      aActivity.pushOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }
  }

  public static void unlockOrientation(@NonNull Activity aActivity) {
    if (aActivity instanceof BaseActivity) {
      unlockOrientationHost((BaseActivity) aActivity);
      return;
    }
    // Clears the request entirely, so an orientation requested before the lock is not restored.
    aActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  public static void unlockOrientationHost(@NonNull BaseActivity aActivity) {
    aActivity.popOrientation();
  }
}
