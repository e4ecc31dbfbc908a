/*
 * Builds, posts and cancels one status notification per voltmeter, and tells them apart by a
 * per-device tag under a shared id. postNotification takes the device's display name from the
 * ProfileService and its level, charging state and signal from the DeviceRegistry. It turns these
 * into a title, a text and an icon, and attaches an intent that opens MainActivity with a
 * per-device deep link. When hasMissingPermissions() returns false, the built notification is held
 * in pendingNotifications instead of posted, and the permission listener posts those held
 * notifications on a Notification permission change. removeNotification cancels the shown
 * notification and discards any held one.
 */
package app.voltmeter.status;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.battery3.BatteryStatus;
import app.device.mapping.BatteryFormatter;
import app.ids.ArrayIds;
import app.ids.DrawableIds;
import app.ids.ImageIds;
import app.ids.StringResourceIds;
import app.reflect.SignalAggregate;
import util.PendingIntents;
import app.voltmeter3.BatteryState;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;

import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.ui.MainActivity;

import device.registry.DeviceRegistry;

import com.google.common.base.Strings;

import com.google.common.collect.Maps;

import java.util.Optional;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Device status notifications helper
 *
 */
public final class VoltmeterNotifier implements StatusNotifier {

    /**
     * The same channel id is used by createChannel and by every builder, so the two must stay
     * equal for notifications to land in the created channel.
     */
    private static final String VOLTMETER_STATUS_CHANNEL_ID = "voltmeterStatusChannel";
    /**
     * Every device shares this id; the tag from notificationTag is what keeps the devices apart,
     * so notify and cancel must pass the same tag and id pair.
     */
    private static final int STATUS_NOTIFICATION_ID = 33147;

    private final Context context;
    private final NotificationManager notificationManager;
    private final DeviceRegistry batteryStatusSource;
    private final ProfileService voltmeterSource;
    private final Resources resources;
    private final BatteryFormatter levelFormatter;
    private final PermissionsWatcher permissions;
    /**
     * Notifications built but not yet posted, keyed by notification tag rather than device id; a
     * second post for the same device replaces the held one.
     */
    private final Map<String, Notification> pendingNotifications;

    private final PermissionsWatcher.PermissionListener permissionListener = new PermissionsWatcher.PermissionListener() {
        @Override
        public void onPermissionChanged(PermissionsWatcher.PermissionType type) {
            if (type != PermissionsWatcher.PermissionType.Notification) {
                return;
            }
            // Post the notifications held back until the permission was granted
            for (Map.Entry<String, Notification> entry : new HashSet<>(pendingNotifications.entrySet())) {
                notificationManager.notify(entry.getKey(), STATUS_NOTIFICATION_ID, entry.getValue());
                pendingNotifications.remove(entry.getKey());
            }
            // The listener detaches after the first Notification permission change, and nothing in
            // this class adds it again.
            permissions.removeListener(permissionListener);
        }
    };

    public VoltmeterNotifier(final Context context,
                             final NotificationManager notificationManager,
                             final DeviceRegistry batteryStatusSource,
                             final ProfileService voltmeterSource,
                             final PermissionsWatcher permissions) {
        this.context = new ContextWrapper(context);
        this.resources = context.getResources();
        this.levelFormatter = new BatteryFormatter(context);
        this.notificationManager = notificationManager;
        this.batteryStatusSource = batteryStatusSource;
        this.voltmeterSource = voltmeterSource;
        this.permissions = permissions;
        this.pendingNotifications = Maps.newHashMap();
        // The listener is registered only when hasMissingPermissions() returns false, the same
        // result under which postNotification holds notifications back.
        if (permissions.hasMissingPermissions()) {
            // have already required permissions granted
            return;
        }
        permissions.addListener(permissionListener);
    }

    /**
     * Each of the four named charging states has its own drawable, and any other state, StandBy
     * among those buildNotificationFor accepts, falls back to the icon picked by level; this
     * setSmallIcon replaces the default one set in createBuilder.
     */
    private NotificationCompat.Builder buildNotificationBuilder(final CharSequence notificationTitle,
                                                                final CharSequence notificationText,
                                                                final int level,
                                                                final BatteryState chargingState) {
        final int icon;
        if (chargingState == BatteryState.OverCharging) {
            icon = DrawableIds.batteryOverCharging;
        } else if (chargingState == BatteryState.OverDischarging) {
            icon = DrawableIds.batteryOverDischarging;
        } else if (chargingState == BatteryState.Charging) {
            icon = DrawableIds.batteryCharging;
        } else if (chargingState == BatteryState.Discharging) {
            icon = DrawableIds.batteryDischarging;
        } else {
            icon = getIconResourceId(level);
        }
        return createBuilder(notificationTitle, notificationText)
                .setSmallIcon(icon);
    }

    /**
     * Sets the shared options: the large icon is decoded from resources on every call,
     * BigTextStyle shows the whole text when expanded, a tap dismisses the notification, and
     * only-alert-once lets a repost with the same tag and id update silently.
     */
    private NotificationCompat.Builder createBuilder(final CharSequence notificationTitle,
                                                     final CharSequence contentText) {
        return new NotificationCompat.Builder(context, VOLTMETER_STATUS_CHANNEL_ID)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setLargeIcon(BitmapFactory.decodeResource(resources, ImageIds.largeIcon))
                .setContentTitle(notificationTitle)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
    }

    /**
     * For device "dev1" this gives "voltmeter.status.notification-dev1"; Locale.ROOT keeps the
     * result the same on every device locale.
     */
    private static String notificationTag(final String deviceId) {
        return String.format(Locale.ROOT, "voltmeter.status.notification-%s", deviceId);
    }

    private PendingIntent createContentIntent(final String voltmeterTag, final String notificationTag) {
        // The tag's hash serves as a per-device request code, so FLAG_UPDATE_CURRENT refreshes
        // only this device's PendingIntent and leaves the others as they are.
        final int requestId = notificationTag.hashCode();
        final Intent intent = MainActivity.createIntent(context);
        // NEW_TASK allows the start from a non-activity context; SINGLE_TOP together with
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The data URI carries the device and makes each device's intent distinct.
        intent.setData(buildDeepLink(voltmeterTag, requestId));
        return PendingIntents.getActivityPendingIntent(
                context,
                requestId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Called on every post from API 26; creating a channel whose id already exists does not reset
     * the user's settings for it.
     */
    private void createChannel() {
        final NotificationChannel channel = new NotificationChannel(
                VOLTMETER_STATUS_CHANNEL_ID,
                resources.getString(StringResourceIds.voltmeterStatusChannelName),
                NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
    }

    private static Uri buildDeepLink(String voltmeterTag, final int requestId) {
        // For tag "a b" and request id 42 this gives "voltmeter_status:level-a%20b-42"; Uri.encode
        // escapes characters that would otherwise break the URI.
        return Uri.parse(String.format(Locale.ROOT, "voltmeter_status:level-%s-%d", Uri.encode(voltmeterTag), requestId));
    }

    private NotificationCompat.Builder buildNotificationFor(final String deviceId) {
        final Optional<VoltmeterDevice> byName = voltmeterSource.findProfileByName(deviceId);
        // The profile is required, so postNotification fails with this exception for an unknown
        // device before anything is held or posted.
        if (!byName.isPresent()) throw new IllegalStateException("Battery is missing");
        final VoltmeterDevice voltmeter = byName.get();
        final BatteryStatus batteryStatus = batteryStatusSource.getDevice(deviceId);
        final int level = batteryStatus.getLevel();
        final BatteryState chargingState = batteryStatus.getChargingState();
        final SignalAggregate connectivity = batteryStatus.getSignalSet();
        final String levelText;
        switch (chargingState) {
            case OverCharging:
                levelText = resources.getString(StringResourceIds.levelOverCharging);
                break;
            case OverDischarging:
                levelText = resources.getString(StringResourceIds.levelOverDischarging);
                break;
            case StandBy:
            case Charging:
            case Discharging:
                // The level is divided by 1000 before formatting, so 12600 becomes 12.6F; an
                // unknown level gives an empty string.
                levelText = batteryStatus.isLevelUnknown() ? "" : levelFormatter.formatVoltage(level / 1000F);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + chargingState);
        }
        // With an empty level text the title is the display name alone, otherwise it is "name -
        // level text".
        final String title = Strings.isNullOrEmpty(levelText) ? String.format(Locale.ROOT, "%s", voltmeter.getDisplayName()) :
                String.format(Locale.ROOT, "%s - %s", voltmeter.getDisplayName(), levelText);
        final String extra = String.format(Locale.ROOT, "%s - %s",
                chargingStateText(chargingState),
                connectivityText(connectivity));
        // The level is the voltage; the icon follows the charge percent, as the battery's does.
        return buildNotificationBuilder(title, extra, batteryStatus.getPercentValue(), chargingState);
    }

    /**
     * The percent is used as an index into the typed array, so 57 picks the entry at index 57; an
     * entry with no resource gives 0. The array is recycled in finally, so it is released even if
     * the lookup throws.
     */
    private int getIconResourceId(final int level) {
        final TypedArray typedArray = resources.obtainTypedArray(ArrayIds.batteryLevelIcons);
        try {
            return typedArray.getResourceId(level, 0);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Both over states share the plain charging or discharging word, since the title already shows
     * their own texts.
     */
    private CharSequence chargingStateText(final BatteryState chargingState) {
        switch (chargingState) {
            case OverCharging:
            case Charging:
                return resources.getString(StringResourceIds.stateCharging);
            case OverDischarging:
            case Discharging:
                return resources.getString(StringResourceIds.stateDischarging);
            case StandBy:
                return resources.getString(StringResourceIds.stateStandBy);
            default:
                throw new IllegalStateException("Unexpected value: " + chargingState);
        }
    }

    /**
     * Strong and Partial count as connected, and Absent and Establishing count as lost.
     */
    private CharSequence connectivityText(final SignalAggregate connectivity) {
        switch (connectivity) {
            case Strong:
            case Partial:
                return resources.getString(StringResourceIds.connectivityPresent);
            case Absent:
            case Establishing:
                return resources.getString(StringResourceIds.connectivityLost);
            default:
                throw new IllegalStateException("Unexpected value: " + connectivity);
        }
    }

    @Override
    public void removeNotification(final String deviceId) {
        Timber.tag("voltmeter_notifications").d("Removing status notification for device %s", deviceId);
        final String notificationTag = notificationTag(deviceId);
        notificationManager.cancel(notificationTag, STATUS_NOTIFICATION_ID);
        // The held copy is dropped too, so a later permission change cannot post a notification
        // for a device that was removed.
        pendingNotifications.remove(notificationTag);
    }

    @Override
    public void postNotification(final String deviceId) {
        Timber.tag("voltmeter_notifications").d("Posting status notification for voltmeter %s", deviceId);
        // Notification channels exist only from API 26, so older systems skip the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        final String notificationTag = notificationTag(deviceId);
        // The device id itself serves as the deep link's voltmeter tag.
        final PendingIntent pendingIntent = createContentIntent(deviceId, notificationTag);
        final Notification notification = buildNotificationFor(deviceId)
                .setContentIntent(pendingIntent)
                .setGroup(notificationTag)
                .build();
        // When hasMissingPermissions() returns false, the notification is stored under its tag and
        // returns without posting; otherwise it is shown at once.
        if (!permissions.hasMissingPermissions()) {
            pendingNotifications.put(notificationTag, notification);
            return;
        }
        notificationManager.notify(notificationTag, STATUS_NOTIFICATION_ID, notification);
    }

}
