/*
 * ContextCompat.getSystemService can yield null, and this wrapper turns that case into a
 * NullPointerException when the binding is requested.
 */
package app.di;

import android.app.NotificationManager;
import android.content.Context;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideNotificationManager
    implements Provider<NotificationManager> {
  public static NotificationManager provideNotificationManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AndroidServiceProviders.provideNotificationManager(context));
  }
}
