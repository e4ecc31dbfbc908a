/*
 * Wraps PendingIntent.getActivity and getBroadcast so callers need not set a mutability flag.
 */
package app.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PendingIntentCompat {

  public static PendingIntent getActivityPendingIntent(
      Context aAppContext, int requestCode, Intent intent, int intentFlags) {
    // From Android 12 (API S) the platform rejects a PendingIntent with neither FLAG_MUTABLE nor
    // FLAG_IMMUTABLE, so IMMUTABLE is added. For example, FLAG_UPDATE_CURRENT becomes
    // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE, while an explicit FLAG_MUTABLE is kept. Earlier
    // versions get the flags unchanged.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
        ((PendingIntent.FLAG_MUTABLE & intentFlags) == 0) &&
        ((PendingIntent.FLAG_IMMUTABLE & intentFlags) == 0)) {
      intentFlags |= PendingIntent.FLAG_IMMUTABLE;
    }
    return PendingIntent.getActivity(aAppContext, requestCode, intent, intentFlags);
  }

  public static PendingIntent getBroadcastPendingIntent(
      Context aAppContext, int requestCode, Intent intent, int intentFlags) {
    // Same default as for activity intents.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
        ((PendingIntent.FLAG_MUTABLE & intentFlags) == 0) &&
        ((PendingIntent.FLAG_IMMUTABLE & intentFlags) == 0)) {
      intentFlags |= PendingIntent.FLAG_IMMUTABLE;
    }
    return PendingIntent.getBroadcast(aAppContext, requestCode, intent, intentFlags);
  }
}
