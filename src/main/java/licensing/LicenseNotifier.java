/*
 * Shows and cancels a single license-failure notification under a fixed tag and id. If the
 * permissions watcher reports missing permissions, show stores the built notification instead of
 * posting it. The permission listener posts what is stored when the Notification permission
 * changes, then unregisters itself. cancel removes both the posted copy and the stored copy.
 */
package licensing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.gallarex.btbattery.services.license.LicenseNotificationBroadcastReceiver;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.ui.MainActivity;

import com.google.common.collect.Maps;

import ids.DrawableResourceIds;
import ids.ImageResourceIds;
import app.ids.StringResourceIds;

import java.util.Objects;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import util.PendingIntents;

public final class LicenseNotifier implements LicenseAlert {
    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Holds notifications kept back while permissions are missing, keyed by tag; because the tag
     * is fixed, it holds at most one.
     */
    private final Map<String, Notification> pendingNotifications;
    private final PermissionsWatcher permissions;
    private final PermissionsWatcher.PermissionListener permissionListener = new PermissionsWatcher.PermissionListener() {
        @Override // com.gallarex.btbattery.services.permissions.PermissionsWatcher.PermissionListener
        public void onPermissionChanged(PermissionsWatcher.PermissionType permissionType) {
            if (permissionType != PermissionsWatcher.PermissionType.Notification) {
                return;
            }
            // Iterates over a copy because the loop removes entries from the live map.
            for (Map.Entry<String, Notification> entry : new HashSet<>(LicenseNotifier.this.pendingNotifications.entrySet())) {
                LicenseNotifier.this.notificationManager.notify(entry.getKey(), 100000, entry.getValue());
                LicenseNotifier.this.pendingNotifications.remove(entry.getKey());
            }
            LicenseNotifier.this.permissions.removeListener(LicenseNotifier.this.permissionListener);
        }
    };

    public LicenseNotifier(Context context, NotificationManager notificationManager, PermissionsWatcher permissionsWatcher) {
        this.context = new ContextWrapper(context);
        this.notificationManager = notificationManager;
        this.permissions = permissionsWatcher;
        this.pendingNotifications = Maps.newHashMap();
        // The listener is registered only if permissions are missing at construction.
        if (!permissionsWatcher.hasAllPermissions()) {
            permissionsWatcher.addListener(this.permissionListener);
        }
    }

    @Override // licensing.LicenseAlert
    public void show() {
        // Channels exist only from API 26; creating the same channel id again adds no second
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel();
        }
        String tag = notificationTag();
        PendingIntent contentIntent = createContentIntent(tag);
        Notification notification = buildFailureNotification().setContentIntent(contentIntent).build();
        // Repeated calls while permissions are missing overwrite the single pending entry.
        if (this.permissions.hasAllPermissions()) {
            this.notificationManager.notify(tag, 100000, notification);
        } else {
            this.pendingNotifications.put(tag, notification);
        }
    }

    @Override // licensing.LicenseAlert
    public void cancel() {
        String tag = notificationTag();
        // Uses the same tag and id as show; dropping the pending copy stops a later permission
        // grant from posting it.
        this.notificationManager.cancel(tag, 100000);
        this.pendingNotifications.remove(tag);
    }

    /**
     * Targets the retry broadcast of LicenseNotificationBroadcastReceiver with request code 0; it
     * backs the action button.
     */
    private PendingIntent createReceiverIntent() {
        Intent intent = LicenseNotificationBroadcastReceiver.createRetryIntent(this.context);
        return PendingIntents.getBroadcast(this.context, 0, intent, 201326592);
    }

    private PendingIntent createContentIntent(String tag) {
        // The tag is fixed, so every call yields the same request code and the same data URI.
        int requestCode = tag.hashCode();
        Intent intent = MainActivity.createIntent(this.context);
        intent.addFlags(536870912);
        // Putting the code in the data URI makes this intent differ from other MainActivity
        // intents when PendingIntents are matched.
        intent.setData(buildFailureUri(requestCode));
        // requireNonNull turns a null PendingIntent into a NullPointerException.
        return (PendingIntent) Objects.requireNonNull(TaskStackBuilder.create(this.context).addNextIntentWithParentStack(intent).getPendingIntent(requestCode, 201326592));
    }

    private NotificationCompat.Builder buildFailureNotification() {
        return createBuilder(this.context.getString(StringResourceIds.licenseFailedTitle), this.context.getString(StringResourceIds.licenseFailedText))
                .setDefaults(-1)
                .setOnlyAlertOnce(true)
                .addAction(new NotificationCompat.Action.Builder(DrawableResourceIds.actionIcon, this.context.getString(StringResourceIds.licenseActionTitle), createReceiverIntent()).setAllowGeneratedReplies(false).setSemanticAction(0).setShowsUserInterface(false).build());
    }

    private NotificationCompat.Builder createBuilder(String title, String message) {
        // The channel id must match the one createChannel registers.
        return new NotificationCompat.Builder(this.context, "licenseChannel")
                .setPriority(1)
                .setSmallIcon(DrawableResourceIds.notificationIcon)
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), ImageResourceIds.largeIcon))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
    }

    private void createChannel() {
        CharSequence name = this.context.getString(StringResourceIds.licenseChannelName);
        NotificationChannel channel = new NotificationChannel("licenseChannel", name, 4);
        this.notificationManager.createNotificationChannel(channel);
    }

    private static Uri buildFailureUri(int requestCode) {
        // Locale.ROOT keeps the digits ASCII; for example, request code -5 gives
        // license:failed--5.
        return Uri.parse(String.format(Locale.ROOT, "license:failed-%d", Integer.valueOf(requestCode)));
    }

    private static String notificationTag() {
        // show, cancel and the pending map all share this tag.
        return "license.notification-failed";
    }
}
