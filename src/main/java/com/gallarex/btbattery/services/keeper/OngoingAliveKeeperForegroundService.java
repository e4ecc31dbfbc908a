/*
 * Foreground service that posts an ongoing low-importance notification which opens MainActivity
 * when tapped. Each start command with a non-null intent builds that notification and calls
 * startForeground; a null intent stops the service. In onCreate the service may register with the
 * app's PermissionsWatcher; on a Notification permission event it re-posts the stored notification
 * and unregisters itself. onDestroy removes the listener and cancels the notification if one was
 * stored. Binding returns an empty binder, and unbinding stops the service.
 */
package com.gallarex.btbattery.services.keeper;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.ui.MainActivity;

import app.ids.DrawableResourceIds;
import app.ids.IconResourceIds;
import app.ids.StringResourceIds;

import errors.ExceptionClassifier;

import logging.Logger2;

public final class OngoingAliveKeeperForegroundService extends Service {
    /**
     * One fixed id is shared by startForeground, the re-post in the listener and the cancel in
     * onDestroy, so all three act on the same notification.
     */
    private static final int NOTIFICATION_ID = 201000;
    /**
     * Non-null only after showAliveNotification ran with no missing permission; onDestroy uses a
     * non-null value to decide whether to cancel.
     */
    private Notification aliveNotification = null;

    /**
     * Ignores every type but Notification and detaches itself after the first such event, so it
     * reacts at most once per registration.
     */
    private final PermissionsWatcher.PermissionListener permissionListener = new PermissionsWatcher.PermissionListener() {
        @Override
        public void onPermissionChanged(PermissionsWatcher.PermissionType type) {
            if (type != PermissionsWatcher.PermissionType.Notification) {
                return;
            }
            if (aliveNotification != null) {
                notificationManager.notify(NOTIFICATION_ID, aliveNotification);
            }
            permissionsWatcher.removeListener(permissionListener);
        }
    };

    private final LocalBinder binder = new LocalBinder();

    private NotificationManagerCompat notificationManager;
    private PermissionsWatcher permissionsWatcher;

    /**
     * Has no methods; it exists so that onBind can return something and clients can bind, which in
     * turn lets onUnbind stop the service.
     */
    private static final class LocalBinder extends Binder {
    }

    private PendingIntent createContentIntent() {
        // The same request code on every call makes repeat calls match one PendingIntent, which
        // FLAG_UPDATE_CURRENT then updates in place.
        int requestCode = MainActivity.class.hashCode();
        Intent intent = MainActivity.createIntent(this);
        // SINGLE_TOP reuses a MainActivity already at the top of the task instead of stacking a
        // new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // addNextIntentWithParentStack places MainActivity's declared parents beneath it, so Back
        // from the notification stays inside the app.
        return TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void createNotificationChannel() {
        // Must equal the channel id used by showAliveNotification, or the notification would
        // target a channel that was never created.
        String channelId = "aliveKeeperChannel";
        // Low importance with no sound and no badge keeps the persistent notification quiet.
        NotificationChannelCompat channel = new NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(StringResourceIds.aliveKeeperChannelName))
                .setShowBadge(false)
                .setSound(null, null)
                .build();

        // Runs on every start; the platform allows creating an existing channel again.
        notificationManager.createNotificationChannel(channel);
    }

    private void showAliveNotification() {
        // Notification channels exist only from API 26 (O); below that the builder's channel id
        // has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        String channelId = "aliveKeeperChannel";

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(StringResourceIds.aliveKeeperNotificationTitle))
                .setContentText(getString((StringResourceIds.aliveKeeperNotificationText)))
                .setContentIntent(createContentIntent())
                .setSmallIcon(DrawableResourceIds.notificationIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), IconResourceIds.appIcon))
                .setGroup("group_" + channelId)
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(getString(StringResourceIds.aliveKeeperNotificationTitle))
                        .bigText(getString(StringResourceIds.aliveKeeperNotificationText))
                )
                .build();

        // Kept for re-posting once the notification permission is granted
        if (!permissionsWatcher.hasMissingPermissions()) {
            aliveNotification = notification;
        }

        // startForeground is called even when permissions are missing; in that case
        // aliveNotification stays null.
        startForegroundSafely(NOTIFICATION_ID, notification);
    }

    private void startForegroundSafely(int id, Notification notification) {
        // From API 31 (S) startForeground can throw when a foreground start is not allowed, for
        // example from the background. Exceptions the classifier marks ignorable are logged and
        // dropped; any other exception is rethrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                startForeground(id, notification);
            } catch (Exception e) {
                if (ExceptionClassifier.isIgnorable(e)) {
                    Logger2.forTag("fg_keeper_service").warn("Failed to start foreground service");
                } else {
                    throw e;
                }
            }
        } else {
            startForeground(id, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Logger2.forTag("fg_keeper_service").debug("Foreground service is creating...");
        super.onCreate();
        // The watcher must be set here because onCreate always precedes onStartCommand, and
        // showAliveNotification queries it.
        this.permissionsWatcher = MainApplication.from(this).getPermissionsChecker();
        // The listener is registered only if no permission is missing when the service is created.
        if (!permissionsWatcher.hasMissingPermissions()) {
            this.permissionsWatcher.addListener(permissionListener);
        }
        notificationManager = NotificationManagerCompat.from(this);
        Logger2.forTag("fg_keeper_service").debug("Foreground service is created");
    }

    @Override
    public void onDestroy() {
        // The listener may already have removed itself after a Notification event; this call
        // covers the case where no such event arrived.
        permissionsWatcher.removeListener(permissionListener);
        if (aliveNotification != null) {
            notificationManager.cancel(NOTIFICATION_ID);
            aliveNotification = null;
        }
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);
        Logger2.forTag("fg_keeper_service").debug("Foreground service is destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service after killing its process;
        // the service then stops instead of posting the notification.
        if (intent == null) {
            Logger2.forTag("fg_keeper_service").info("Intent is not created yet, the service is stopping");
            stopSelf();
        } else {
            showAliveNotification();
        }
        // The base implementation requests sticky restarts, which is how the null-intent case
        // above can occur.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        stopSelf();
        return false;
    }

}
