/*
 * Turns lost-connection requests for a Zalrevel PIR into Android notifications, one per PIR, told
 * apart by a tag built from the PIR id under the fixed id 38959. postNotification builds the
 * notification from the PIR's display name and the interval in minutes. It adds a tap intent to
 * MainActivity and an action that broadcasts to PirBroadcastReceiver, then either posts the
 * notification or keeps it in pendingNotifications by tag. permissionListener posts every kept
 * notification when the Notification permission changes, then unregisters itself.
 * removeNotification cancels the posted notification and drops any kept one.
 */
package app.pir;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.services.pir.PirBroadcastReceiver;
import com.gallarex.btbattery.ui.MainActivity;

import app.ids.DrawableIds;
import app.ids.ImageIds;
import app.ids.StringResourceIds;

import util.PendingIntents;

import devices.model.DeviceRegistry;
import devices.model.ZalrevelPirDevice;
import devices.model.RefreshInterval;

import java.util.Optional;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import com.google.common.collect.Maps;
import timber.log.Timber;

public class PirLostConnectionNotifier implements LostConnectionNotifier {
    private final Context context;
    private final NotificationManager notificationManager;
    private final Resources resources;
    private final PermissionsWatcher.PermissionListener permissionListener = new PermissionsWatcher.PermissionListener() {
        @Override
        public void onPermissionChanged(PermissionsWatcher.PermissionType permissionType) {
            if (permissionType == PermissionsWatcher.PermissionType.Notification) {
                // A copy of the entries is iterated because the loop removes from
                // pendingNotifications while walking it.
                for (Map.Entry<String, Notification> entry : new HashSet<>(pendingNotifications.entrySet())) {
                    PirLostConnectionNotifier.this.notificationManager.notify((String) entry.getKey(), 38959, (Notification) entry.getValue());
                    pendingNotifications.remove(entry.getKey());
                }
                // Unregistering here means only the first Notification permission change flushes
                // kept notifications.
                permissions.removeListener(permissionListener);
            }
        }
    };
    private final DeviceRegistry pirSource;
    private final PermissionsWatcher permissions;
    /**
     * Notifications waiting to be posted, keyed by tag, so a repost for the same PIR replaces the
     * earlier one and removeNotification can drop it.
     */
    private final Map<String, Notification> pendingNotifications;

    /**
     * Broadcast for the action button, built from PirBroadcastReceiver's connection-lost intent
     * for this PIR id, with request code 0.
     */
    private PendingIntent createReceiverIntent(String str) {
        return PendingIntents.getBroadcast(context, 0, PirBroadcastReceiver.createConnectionLostIntent(context, str), 201326592);
    }

    /**
     * Throws IllegalStateException when pirSource does not know the id, so posting needs a
     * registered PIR. The title takes the display name, the message takes the interval in minutes,
     * and the action label is upper-cased.
     */
    private NotificationCompat.Builder buildNotification(String str, RefreshInterval refreshInterval) {
        Optional findDevice = pirSource.findDevice(str);
        if (findDevice.isPresent()) {
            ZalrevelPirDevice zalrevelPirDevice = (ZalrevelPirDevice) findDevice.get();
            return newBuilder(this.resources.getString(StringResourceIds.pirLostConnectionTitle, new Object[]{zalrevelPirDevice.getDisplayName()}), this.resources.getString(StringResourceIds.pirLostConnectionMessage, new Object[]{Long.valueOf(getIntervalMinutes(refreshInterval))})).addAction(new NotificationCompat.Action.Builder(null, this.resources.getString(StringResourceIds.pirNotificationAction).toUpperCase(), createReceiverIntent(str)).setSemanticAction(6).build());
        }
        throw new IllegalStateException("Zalrevel PIR is missing");
    }

    private NotificationCompat.Builder newBuilder(CharSequence charSequence, CharSequence charSequence2) {
        // Marked ongoing, unlike the voltage warning; setOnlyAlertOnce keeps reposts under the
        // same tag from alerting again.
        return new NotificationCompat.Builder(this.context, "pirLostConnectionChannel").setDefaults(-1).setPriority(1).setSmallIcon(DrawableIds.lostConnectionIcon).setLargeIcon(BitmapFactory.decodeResource(this.resources, ImageIds.largeIcon)).setContentTitle(charSequence).setContentText(charSequence2).setStyle(new NotificationCompat.BigTextStyle().bigText(charSequence2)).setOngoing(true).setOnlyAlertOnce(true);
    }

    /**
     * Example: id abc gives pir.lost.connection.notification-abc; Locale.ROOT keeps the format
     * independent of the device locale.
     */
    private static String tag(String str) {
        return String.format(Locale.ROOT, "pir.lost.connection.notification-%s", new Object[]{str});
    }

    /**
     * The tag's hash is both the request code and part of the data URI, so each PIR gets its own
     * tap PendingIntent instead of one PIR's replacing another's.
     */
    private PendingIntent createContentIntent(String str, String str2) {
        Intent newIntent = MainActivity.createIntent(this.context);
        newIntent.addFlags(536870912);
        newIntent.addFlags(67108864);
        newIntent.addFlags(268435456);
        newIntent.setData(levelUri(str, str2.hashCode()));
        return PendingIntents.getActivityPendingIntent(this.context, str2.hashCode(), newIntent, 201326592);
    }

    /**
     * Called on every post on API 26 and later; creating a channel whose id already exists does
     * not add a second channel.
     */
    private void createChannel() {
        String string = this.resources.getString(StringResourceIds.pirLostConnectionChannelName);
        String str = "pirLostConnectionChannel";
        NotificationChannel notificationChannel = new NotificationChannel(str, string, 4);
        this.notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Uri.encode escapes the id inside the URI, e.g. id abc with tag hash h gives
     * pir_lost_connection:level-abc-h.
     */
    private static Uri levelUri(String str, int i) {
        return Uri.parse(String.format(Locale.ROOT, "pir_lost_connection:level-%s-%d", new Object[]{Uri.encode(str), Integer.valueOf(i)}));
    }

    /**
     * Converts seconds to whole minutes, e.g. FiveMinutes: 300 s becomes 5. A constant not listed
     * here throws IncompatibleClassChangeError.
     */
    private long getIntervalMinutes(RefreshInterval refreshInterval) {
        switch (refreshInterval) {
            case FiveMinutes:
                return TimeUnit.SECONDS.toMinutes(300);
            case OneMinute:
                return TimeUnit.SECONDS.toMinutes(60);
            case ThirtyMinutes:
                return TimeUnit.SECONDS.toMinutes(1800);
            case TwoMinutes:
                return TimeUnit.SECONDS.toMinutes(120);
            case FifteenMinutes:
                return TimeUnit.SECONDS.toMinutes(900);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    public PirLostConnectionNotifier(Context context, NotificationManager notificationManager, DeviceRegistry pirSource, PermissionsWatcher permissionsWatcher) {
        // Notification builders and intents use this wrapper, while resources come from the
        // context that was passed in.
        this.context = new ContextWrapper(context);
        this.notificationManager = notificationManager;
        this.resources = context.getResources();
        this.pirSource = pirSource;
        this.permissions = permissionsWatcher;
        this.pendingNotifications = Maps.newHashMap();
        if (!permissionsWatcher.hasMissingPermissions()) {
            permissionsWatcher.addListener(this.permissionListener);
        }
    }

    @Override
    public void postNotification(String str, RefreshInterval refreshInterval) {
        Timber.tag("pir_notifications").d("Posting lost connection notification for pir %s", str);
        // The channel has to exist before notifying on API 26 and later, so it is created before
        // anything is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        String tag = tag(str);
        // The tag sets both the content intent and the group, so each PIR's notification forms its
        // own group.
        Notification notification = buildNotification(str, refreshInterval).setContentIntent(createContentIntent(str, tag)).setGroup(tag).build();
        if (!permissions.hasMissingPermissions()) {
            pendingNotifications.put(tag, notification);
            return;
        }
        // Uses the same tag and id as removeNotification, so a cancel targets exactly this
        // notification.
        this.notificationManager.notify(tag, 38959, notification);
    }

    @Override
    public void removeNotification(String str) {
        Timber.tag("pir_notifications").d("Removing lost connection notification for device %s", str);
        String tag = tag(str);
        // Cancels the shown notification and drops the kept one, so a later permission flush
        // cannot show it again.
        this.notificationManager.cancel(tag, 38959);
        this.pendingNotifications.remove(tag);
    }
}
