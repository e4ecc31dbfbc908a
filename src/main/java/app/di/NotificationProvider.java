/*
 * Creates the HubNotificationManager through AppProviders.createNotificationChannels, using the
 * Context and the system NotificationManager, and throws a NullPointerException if the factory
 * returns null.
 */
package app.di;

import android.app.NotificationManager;
import android.content.Context;

import app.bluetooth.hubs.HubNotificationManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class NotificationProvider implements Provider {
    public static HubNotificationManager provideNotifications(Context context, NotificationManager manager) {
        return Preconditions.checkNotNullFromProvides(AppProviders.createNotificationChannels(context, manager));
    }
}
