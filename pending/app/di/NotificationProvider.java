package app.di;

import android.app.NotificationManager;
import android.content.Context;

import app.bluetooth.hubs.HubNotificationManager;

public abstract class NotificationProvider implements rd.a_2 {
    public static HubNotificationManager provideNotifications(Context context, NotificationManager manager) {
        // Passes both the context and the given NotificationManager to
        // AppProviders.createNotificationChannels.
        return nc.c_2.c(AppProviders.createNotificationChannels(context, manager));
    }
}
