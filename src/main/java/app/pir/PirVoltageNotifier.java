/*
 * Shows a battery-voltage warning for a Zalrevel PIR as an Android notification, one per PIR,
 * keyed by a tag built from the PIR id under the fixed id 37311. postNotification builds it from
 * the PIR's display name and attaches a tap intent to MainActivity. It also adds an action that
 * broadcasts PirBroadcastReceiver's voltage-recheck intent, then either posts the notification or
 * keeps it in pendingNotifications. When the Notification permission changes, permissionListener
 * posts every kept notification and unregisters itself. removeNotification cancels a PIR's
 * notification and forgets it in both places.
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

import java.util.Optional;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import com.google.common.collect.Maps;
import timber.log.Timber;

public class PirVoltageNotifier implements PirNotifier {
    private final Context context;
    private final NotificationManager notificationManager;
    private final Resources resources;
    private final PermissionsWatcher.PermissionListener permissionListener = new PermissionsWatcher.PermissionListener() {
        @Override
        public void onPermissionChanged(PermissionsWatcher.PermissionType permissionType) {
            if (permissionType == PermissionsWatcher.PermissionType.Notification) {
                // A copy of the entry set is walked because each posted entry is removed from the
                // map inside the loop.
                for (Map.Entry<String, Notification> entry : new HashSet<>(pendingNotifications.entrySet())) {
                    PirVoltageNotifier.this.notificationManager.notify((String) entry.getKey(), 37311, (Notification) entry.getValue());
                    pendingNotifications.remove(entry.getKey());
                }
                // Only the first Notification permission change flushes; the listener is gone
                // afterwards.
                permissions.removeListener(permissionListener);
            }
        }
    };
    private final DeviceRegistry pirSource;
    private final PermissionsWatcher permissions;
    /**
     * Kept notifications by tag; a second post for the same PIR overwrites the first.
     */
    private final Map<String, Notification> pendingNotifications;

    private NotificationCompat.Builder newBuilder(CharSequence charSequence, CharSequence charSequence2) {
        // Not ongoing, unlike the lost-connection notice, so the user can dismiss it;
        // setOnlyAlertOnce stops reposts with the same tag from alerting again.
        return new NotificationCompat.Builder(this.context, "pirVoltageWarningChannel").setDefaults(-1).setPriority(1).setSmallIcon(DrawableIds.voltageWarningIcon).setLargeIcon(BitmapFactory.decodeResource(this.resources, ImageIds.largeIcon)).setContentTitle(charSequence).setContentText(charSequence2).setStyle(new NotificationCompat.BigTextStyle().bigText(charSequence2)).setOnlyAlertOnce(true);
    }

    private static String tag(String str) {
        // Example: id abc yields pir.voltage.warning.notification-abc, formatted with Locale.ROOT.
        return String.format(Locale.ROOT, "pir.voltage.warning.notification-%s", new Object[]{str});
    }

    /**
     * The tag hash serves as the request code and goes into the data URI, which keeps each PIR's
     * tap PendingIntent distinct, so one PIR's does not replace another's.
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
     * Called before each post on API 26 and later; creating a channel whose id already exists does
     * not add a duplicate.
     */
    private void createChannel() {
        String string = this.resources.getString(StringResourceIds.pirVoltageWarningChannelName);
        String str = "pirVoltageWarningChannel";
        NotificationChannel notificationChannel = new NotificationChannel(str, string, 4);
        this.notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Action-button broadcast built from PirBroadcastReceiver's voltage-recheck intent for this
     * id, with request code 0.
     */
    private PendingIntent createReceiverIntent(String str) {
        return PendingIntents.getBroadcast(context, 0, PirBroadcastReceiver.createVoltageRecheckIntent(context, str), 201326592);
    }

    private static Uri levelUri(String str, int i) {
        // Encoded id plus hash, e.g. pir_warning_voltage:level-abc-h for id abc and tag hash h.
        return Uri.parse(String.format(Locale.ROOT, "pir_warning_voltage:level-%s-%d", new Object[]{Uri.encode(str), Integer.valueOf(i)}));
    }

    public PirVoltageNotifier(Context context, NotificationManager notificationManager, DeviceRegistry pirSource, PermissionsWatcher permissionsWatcher) {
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
    public void postNotification(String str) {
        Timber.tag("pir_notifications").d("Posting voltage warning notification for pir %s", str);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        String tag = tag(str);
        // The tag also sets the group, so each PIR's warning forms its own group.
        Notification notification = buildNotification(str).setContentIntent(createContentIntent(str, tag)).setGroup(tag).build();
        if (!permissions.hasMissingPermissions()) {
            pendingNotifications.put(tag, notification);
            return;
        }
        this.notificationManager.notify(tag, 37311, notification);
    }

    @Override
    public void removeNotification(String str) {
        Timber.tag("pir_notifications").d("Removing battery voltage notification for device %s", str);
        String tag = tag(str);
        // Uses the same tag and id as posting, so only this PIR's warning is cancelled; dropping
        // the pending entry stops a later permission flush from showing it.
        this.notificationManager.cancel(tag, 37311);
        this.pendingNotifications.remove(tag);
    }

    /**
     * Throws IllegalStateException for an id that pirSource does not know. Both the title and the
     * message are formatted with the display name, and the action label is upper-cased.
     */
    private NotificationCompat.Builder buildNotification(String str) {
        Optional findDevice = pirSource.findDevice(str);
        if (findDevice.isPresent()) {
            ZalrevelPirDevice zalrevelPirDevice = (ZalrevelPirDevice) findDevice.get();
            return newBuilder(this.resources.getString(StringResourceIds.pirVoltageWarningTitle, new Object[]{zalrevelPirDevice.getDisplayName()}), this.resources.getString(StringResourceIds.pirVoltageWarningMessage, new Object[]{zalrevelPirDevice.getDisplayName()})).addAction(new NotificationCompat.Action.Builder(null, this.resources.getString(StringResourceIds.pirNotificationAction).toUpperCase(), createReceiverIntent(str)).setSemanticAction(6).build());
        }
        throw new IllegalStateException("Zalrevel PIR is missing");
    }
}
