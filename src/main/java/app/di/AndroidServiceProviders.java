/*
 * Hands out Android framework objects, each by one delegating call on a Context or a process-wide
 * singleton.
 */
package app.di;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.work.WorkManager;

/** Provides Android system services and framework entry points. */
public abstract class AndroidServiceProviders {
  public static ContentResolver provideContentResolver(Context context) {
    return context.getContentResolver();
  }

  public static NotificationManager provideNotificationManager(Context context) {
    // ContextCompat.getSystemService returns null when the service is unavailable, so callers must
    // expect null here.
    return ContextCompat.getSystemService(context, NotificationManager.class);
  }

  public static LifecycleOwner provideLifecycleOwner() {
    // The owner tracks the whole process, not any single activity.
    return ProcessLifecycleOwner.get();
  }

  public static WorkManager provideResourceManager(Context context) {
    return WorkManager.getInstance(context);
  }
}
