/*
 * Builds, posts and cancels status notifications for single batteries and for battery groups on
 * the "statusChannel" channel. Each notification uses id 31410 with the tag
 * "status.notification-<id>", so the tag alone tells entries apart and a repost replaces the
 * earlier one. Names and group membership come from scopeStore, while cycles, charge state and
 * signal come from batteryRepository stats. When hasMissingPermissions returns false, built
 * notifications are held in pendingNotifications by tag instead of posted. The listener registered
 * in the constructor under that same condition posts and empties them on the next Notification
 * permission change.
 */
package com.gallarex.btbattery.services;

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

import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.BatteryStore;
import app.battery4.StatsSource;
import app.device.mapping.BatteryFormatter;
import app.device4.ProfileStore;
import app.ids.ArrayIds;
import app.ids.DrawableIds;
import app.ids.ImageIds;
import app.ids.StringResourceIds;
import app.reflect.ChargeState;
import app.reflect.SignalAggregate;
import util.PendingIntents;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.ui.MainActivity;

import java.util.Optional;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import logging.Logger2;

import util.MapFactory;

public final class StatusNotifier implements AlarmCallback {
    private final Context wrappedContext;
    private final Resources resources;
    private final BatteryFormatter levelFormatter;
    private final NotificationManager notificationManager;
    private final ProfileStore batteryRepository;
    private final BatteryStore scopeStore;
    private final PermissionsWatcher permissionManager;
    /**
     * Keyed by tag; a later post for the same tag replaces the held notification, and clearAlarm
     * drops it.
     */
    private final Map<String, Notification> pendingNotifications;
    private final PermissionsWatcher.PermissionListener permissionListener = new PermissionsWatcher.PermissionListener() {
        @Override
        public void onPermissionChanged(PermissionsWatcher.PermissionType notification) {
            if (notification != PermissionsWatcher.PermissionType.Notification) {
                return;
            }

            // Iterates over a copy, so entries can be removed from the map inside the loop without
            // a ConcurrentModificationException.
            for (Map.Entry<String, Notification> entry : new HashSet<>(pendingNotifications.entrySet())) {
                notificationManager.notify(entry.getKey(), 31410, entry.getValue());
                pendingNotifications.remove(entry.getKey());
            }

            // The listener unregisters itself after one flush, so notifications held after this
            // point are not flushed by it.
            permissionManager.removeListener(this);
        }
    };

    public StatusNotifier(Context context, NotificationManager notificationManager,
                          ProfileStore batteryRepository, BatteryStore scopeStore,
                          PermissionsWatcher permissionManager) {
        this.wrappedContext = new ContextWrapper(context);

        this.resources = context.getResources();
        this.levelFormatter = new BatteryFormatter(context);
        this.notificationManager = notificationManager;
        this.batteryRepository = batteryRepository;
        this.scopeStore = scopeStore;
        this.permissionManager = permissionManager;

        this.pendingNotifications = MapFactory.newMap();

        if (!permissionManager.hasMissingPermissions()) {
            permissionManager.addListener(permissionListener);
        }
    }

    private NotificationCompat.Builder buildBatteryNotification(final String identifier) {
        // Throws if the battery is not in the scoped store, so callers must post only for
        // batteries in scope.
        Optional<BatteryDevice> device = scopeStore.findDeviceInProfile(identifier);
        if (!device.isPresent()) {
            throw new IllegalStateException("Battery is missing");
        }

        StatsSource statsView = batteryRepository.openStream(identifier);
        // A missing code counts as 0 and is used both for the title text and as the icon index.
        int optionalCode = statsView.getOptionalCode().orElse(0);
        int peak = statsView.getPeak();

        SignalAggregate primaryState = statsView.getPrimaryState();

        // The charge state is derived from the peak reading alone.
        ChargeState state = ChargeState.fromCurrent(peak);

        return buildNotificationBuilder(String.format(Locale.ROOT, "%s - %s",
                device.get().getDisplayName(), levelFormatter.formatCycles(optionalCode)),
                String.format(Locale.ROOT, "%s - %s",
                        getChargeStateLabel(state), getSignalLabel(primaryState)), optionalCode);
    }
    private NotificationCompat.Builder buildGroupBuilder(CharSequence title, CharSequence shortDescription, int level,
                                      Collection<BatteryDevice> devices,
                                      Map<String, StatsSource> values) {
        // one line per battery of the group
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (BatteryDevice battery : devices) {
            StatsSource statsRecord = values.get(battery.getLogicalId());

            // Missing stats and a missing code both show as 0.
            int capacity = statsRecord != null ? statsRecord.getOptionalCode().orElse(0) : 0;
            style.addLine(String.format(Locale.ROOT, "%s - %s",
                    battery.getDisplayName(), levelFormatter.formatCycles(capacity)));
        }

        // setStyle replaces the BigTextStyle set in createBaseBuilder with the
        // one-line-per-battery inbox.
        return buildNotificationBuilder(title, shortDescription, level).setStyle(style);
    }

    private NotificationCompat.Builder buildGroupNotification(final String groupId) {
        // Throws when the group is not in the scoped store.
        Optional<FenviVio> channel = scopeStore.findGroupInProfile(groupId);
        if (!channel.isPresent()) {
            throw new IllegalStateException("Group is missing");
        }

        Collection<BatteryDevice> devices = scopeStore.listDevicesInGroup(groupId);

        Map<String, StatsSource> values = MapFactory.newMap();
        for (BatteryDevice battery : devices) {
            StatsSource statsRecord = batteryRepository.openStream(battery.getLogicalId());
            values.put(battery.getLogicalId(), statsRecord);
        }

        // The group's title, icon level and signal hint come from the group's own channel stats,
        // not from its member batteries.
        StatsSource statsView = batteryRepository.openChannel(groupId);

        int optionalCode = statsView.getOptionalCode().orElse(0);
        int peak = statsView.getPeak();
        SignalAggregate primaryState = statsView.getPrimaryState();

        ChargeState state = ChargeState.fromCurrent(peak);

        return buildGroupBuilder(String.format(Locale.ROOT, "%s - %s",
                        channel.get().getName(), levelFormatter.formatCycles(optionalCode)),
                String.format(Locale.ROOT, "%s - %s",
                        getChargeStateLabel(state), getSignalHint(primaryState)), optionalCode,
                devices, values);
    }
    private NotificationCompat.Builder buildNotificationBuilder(CharSequence title, CharSequence shortDescription,
                                             int index) {
        // Replaces the default small icon set in createBaseBuilder with the level icon.
        return createBaseBuilder(title, shortDescription)
                .setSmallIcon(getLevelIcon(index));
    }
    private NotificationCompat.Builder createBaseBuilder(CharSequence title, CharSequence body) {
        // The channel id must match createChannel. The priority applies to releases before
        // channels, BigTextStyle lets the body expand, and setOnlyAlertOnce keeps reposts of the
        // same tag from alerting again.
        return new NotificationCompat.Builder(wrappedContext, "statusChannel")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(DrawableIds.statusIcon)
                .setLargeIcon((BitmapFactory.decodeResource(resources, ImageIds.largeIcon)))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
    }
    private static String statusTag(String identifier) {
        return String.format(Locale.ROOT, "status.notification-%s", identifier);
    }
    private PendingIntent createContentIntent(String identifier, String action) {
        // The hash of the tag is the request code; two tags with the same hash still yield
        // distinct intents because the URI also holds the encoded id.
        int requestCode = action.hashCode();

        Intent intent = MainActivity.createIntent(wrappedContext);
        // CLEAR_TASK together with NEW_TASK opens MainActivity in a fresh task, dropping any
        // existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // distinct data keeps the pending intent of each notification apart
        intent.setData(buildDeepLink(identifier, requestCode));

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching intent, and
        // FLAG_IMMUTABLE stops the receiver from filling in its fields.
        return PendingIntents.getActivityPendingIntent(wrappedContext, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    private void createChannel() {
        String channelId = "statusChannel";
        String name = resources.getString(StringResourceIds.statusChannelName);
        // IMPORTANCE_LOW shows notifications without sound. Re-creating a channel with an existing
        // id only updates its name, so this can run on every post.
        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
    }
    private static Uri buildDeepLink(String noduleId, int idHashCode) {
        // Uri.encode keeps ids with reserved characters from breaking the URI; for example, id "a
        // b" with hash 7 gives status:level-a%20b-7.
        return Uri.parse(String.format(Locale.ROOT, "status:level-%s-%d", Uri.encode(noduleId), idHashCode));
    }
    private int getLevelIcon(int level) {
        // The level is used directly as an index into the levelIcons array; an entry without a
        // resource yields 0.
        TypedArray batteryIcons = resources.obtainTypedArray(ArrayIds.levelIcons);

        try {
            return batteryIcons.getResourceId(level, 0);
        } catch (IndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance()
                    .recordException(e);
        } finally {
            batteryIcons.recycle();
        }

        return DrawableIds.defaultLevelIcon;
    }
    private CharSequence getChargeStateLabel(ChargeState state) {
        // Any ChargeState other than these three throws.
        switch (state) {
            case StandBy:
                return resources.getString(StringResourceIds.stateStandBy);

            case Charging:
                return resources.getString(StringResourceIds.stateCharging);

            case Discharging:
                return resources.getString(StringResourceIds.stateDischarging);

            default:
                throw new IllegalStateException("Unexpected value: " + state);
        }
    }
    private CharSequence getSignalLabel(SignalAggregate primaryState) {
        // Two-way label: no signal or an establishing one reads as absent, and a partial or strong
        // one as present.
        switch (primaryState) {
            case Absent:
            case Establishing:
                return resources.getString(StringResourceIds.signalAbsent);

            case Partial:
            case Strong:
                return resources.getString(StringResourceIds.signalPresent);

            default:
                throw new IllegalStateException("Unexpected value: " + primaryState);
        }
    }
    private CharSequence getSignalHint(SignalAggregate primaryState) {
        // Group text uses this three-way hint instead of the two-way battery label.
        switch (primaryState) {
            case Absent:
            case Establishing:
                return resources.getString(StringResourceIds.signalHintAbsent);

            case Partial:
                return resources.getString(StringResourceIds.signalHintPartial);

            case Strong:
                return resources.getString(StringResourceIds.signalHintStrong);

            default:
                throw new IllegalStateException("Unexpected value: " + primaryState);
        }
    }

    @Override
    public void clearAlarm(String itemId) {
        Logger2.withTag("notifications").debug("Removing status notification for device %s", itemId);
        String tag = statusTag(itemId);

        // Cancelling a tag that was never posted does nothing, and removing the held copy keeps a
        // later permission flush from posting it.
        notificationManager.cancel(tag, 31410);
        pendingNotifications.remove(tag);
    }

    @Override
    public void postGroupStatus(String selectedGroup) {
        Logger2.withTag("notifications").debug("Posting status notification for group %s",
                selectedGroup);

        // Channels exist only from Android O onward, and there a notification posted to a channel
        // that was never created is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        String tag = statusTag(selectedGroup);
        // The tag serves both as the action that sets the request code and as the notification
        // group.
        PendingIntent pendingIntent = createContentIntent(selectedGroup, tag);

        // build notification content
        Notification notification = buildGroupNotification(selectedGroup)
                .setContentIntent(pendingIntent)
                .setGroup(tag)
                .build();

        if (!permissionManager.hasMissingPermissions()) {
            // postpone notification until permission is granted
            pendingNotifications.put(tag, notification);
        } else {
            notificationManager.notify(tag, 31410, notification);
        }
    }

    @Override
    public void postBatteryStatus(String itemId) {
        Logger2.withTag("notifications").debug("Posting status notification for battery %s", itemId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        // This is the same tag and id as postGroupStatus uses, so a battery and a group that share
        // an id replace each other's notification.
        String action = statusTag(itemId);

        PendingIntent pendingIntent = createContentIntent(itemId, action);

        // build notification content
        Notification notification = buildBatteryNotification(itemId)
                .setContentIntent(pendingIntent)
                .setGroup(action)
                .build();

        if (!permissionManager.hasMissingPermissions()) {
            // postpone notification until permission is granted
            pendingNotifications.put(action, notification);
        } else {
            notificationManager.notify(action, 31410, notification);
        }
    }
}
