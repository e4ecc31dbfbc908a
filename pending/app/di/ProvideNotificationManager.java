package app.di;

import android.app.NotificationManager;
import android.content.Context;
import inject.c_2;
import rd.a_2;

public abstract class ProvideNotificationManager
    implements a_2<NotificationManager> {
  /**
   * The underlying lookup can yield null when the service is unavailable; see
   * AndroidServiceProviders.
   */
  public static NotificationManager provideNotificationManager(Context context) {
    return c_2.c(AndroidServiceProviders.provideNotificationManager(context));
  }
}
