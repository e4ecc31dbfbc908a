/*
 * Builds, posts and cancels Android notifications about a battery device: alarm, low temperature,
 * blocked battery, unsupported temperature range and the beldaDor kind. Each show method creates
 * its channel on Android O and later, derives a tag from a fixed prefix plus the battery ID, looks
 * the device up in BatteryStore to fill the text, and attaches a tap intent. It then either posts
 * the notification or stores it in pendingNotifications, depending on
 * PermissionsWatcher.hasMissingPermissions. A PermissionListener later posts and drops the stored
 * ones. Each cancel method removes one tag-and-ID pair from both the notification manager and the
 * pending store.
 */
package com.gallarex.btbattery.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.ui.MainActivity;
import com.gallarex.btbattery.ui.group_battery_details.BatteryDetailsArgs;
import com.gallarex.btbattery.ui.group_battery_details.GroupDetailsFragmentArgs;

import store.NotificationStores;
import store.PendingNotificationStore;

import app.reflect.DeviceState;
import app.reflect.Temperature;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;

import app.device.mapping.BatteryFormatter;

import app.navigation.args.DevicesFragmentArgs;

import androidx.navigation.NavDeepLinkBuilder;

import res.DestinationIds;
import res.DrawableIds;
import res.MipmapIds;
import res.NavigationIds;
import res.RawIds;
import app.ids.StringIds;
import app.ids.StringResourceIds;

import util.PendingIntents;

import java.util.Optional;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Each kind of notification is addressed by a tag that contains the battery ID, paired with a
 * fixed numeric ID for that kind, so a repost or cancel for one battery touches only that
 * battery's notification of that kind.
 */
public final class BatteryNotifier implements AlarmNotifier {

    private final NotificationManager notificationManager;
    private final BatteryStore batteryRepository;
    private final DeviceState settings;
    private final PermissionsWatcher permissions;
    private final Context context;
    /**
     * Holds notifications that the permission check routes here instead of posting, keyed by tag
     * and ID; permissionListener drains it, and each cancel method removes its pair from it.
     */
    private final PendingNotificationStore pendingNotifications;

    public BatteryNotifier(Context context, NotificationManager notificationManager, DeviceState settings,
                           BatteryStore batteryRepository, PermissionsWatcher permissions) {
        // String, resource, intent and channel lookups in this class go through this wrapper,
        // while BatteryFormatter is given the original context.
        this.context = new ContextWrapper(context);
        this.notificationManager = notificationManager;
        this.settings = settings;
        this.batteryRepository = batteryRepository;
        this.permissions = permissions;
        this.pendingNotifications = NotificationStores.create();
        this.temperatureFormatter = new BatteryFormatter(context);
        // permissionListener is a field initializer, so it is already set when this constructor
        // body runs. It is registered only when hasMissingPermissions returns false, the same
        // condition under which the show methods store notifications instead of posting them.
        if (!permissions.hasMissingPermissions()) {
            permissions.addListener(permissionListener);
        }
    }

    /**
     * Looks the battery up in the active profile for its display name. If it is absent, this
     * throws IllegalStateException, so the calling show method fails before anything is posted or
     * stored.
     */
    private NotificationCompat.Builder buildLowTemperatureNotification(String batteryId) {
        Optional<BatteryDevice> batterySearch = batteryRepository.findDeviceInProfile(batteryId);
        if (batterySearch.isPresent()) {
            String title = context.getString(StringResourceIds.lowTemperatureTitle, batterySearch.get().getDisplayName());
            String message = context.getString(StringResourceIds.lowTemperatureMessage);
            String channelId = LOW_TEMPERATURE_CHANNEL_ID;
            NotificationCompat.Builder builder = createNotificationBuilder(title, message, channelId);
            builder.setChannelId(channelId);
            builder.setSmallIcon(DrawableIds.winterAlarmIcon);
            builder.setColor(ResourcesCompat.getColor(context.getResources(), StringIds.warningColor, null));
            return builder;
        } else {
            throw new IllegalStateException("Battery is missing");
        }
    }

    /**
     * Uses the NotificationChannel API, which exists from Android O onward; every caller guards
     * this with an SDK check.
     */
    private void createLowTemperatureChannel() {
        NotificationChannel channel = new NotificationChannel(LOW_TEMPERATURE_CHANNEL_ID,
                context.getString(StringResourceIds.winterAlarmChannelName), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * A channel's sound and importance are tied to its ID, so the alarm uses two IDs to keep a
     * sound-playing channel apart from a silent one.
     */
    private static final String LOW_TEMPERATURE_CHANNEL_ID = "lowTemperatureChannel";
    private static final String BLOCKED_BATTERY_CHANNEL_ID = "blockedBatteryChannel";
    private static final String UNSUPPORTED_TEMPERATURE_CHANNEL_ID = "unsupportedTemperatureChannel";
    private static final String RECHARGE_REBOOT_CHANNEL_ID = "beldaDorChannel";
    private static final String ALARM_WITHOUT_SOUND_CHANNEL_ID = "alarmWithoutSoundChannel";
    private static final String ALARM_WITH_SOUND_CHANNEL_ID = "alarmWithSoundChannel";
    /**
     * IDs for each kind of notification; together with a per-battery tag, each tag-and-ID pair
     * names exactly one notification.
     */
    private static final int LOW_TEMPERATURE_NOTIFICATION_ID = 47427;
    private static final int BLOCKED_BATTERY_NOTIFICATION_ID = 47426;
    private static final int RECHARGE_REBOOT_NOTIFICATION_ID = 47425;
    private static final int UNSUPPORTED_TEMPERATURE_NOTIFICATION_ID = 47428;
    private static final int ALARM_NO_SOUND_NOTIFICATION_ID = 47424;
    /**
     * Vibration timing in milliseconds: wait 500, vibrate 500, pause 500, vibrate 500, pause 500.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{500, 500, 500, 500, 500};
    /**
     * Tag layout: kind prefix, then ".notification-", then the battery ID.
     */
    private static final String NOTIFICATION_TAG_FORMAT = "%s.notification-%s";
    /**
     * The alarm prefix embeds the level; for example, level 2 gives "alarm2".
     */
    private static final String ALARM_NOTIFICATION_TAG = "alarm%d";
    private static final String LOW_TEMPERATURE_NOTIFICATION_TAG = "alarm.winter.low_temperature";
    private static final String UNSUPPORTED_TEMPERATURE_NOTIFICATION_TAG =
            "alarm.winter.unsupported_temperature";
    private static final String BLOCKED_BATTERY_NOTIFICATION_TAG = "alarm.winter.blocked";
    private static final String RECHARGE_NOTIFICATION_TAG = "alarm.recharge.reboot";
    private static final int ALARM_NOTIFICATION_ID = 47423;
    private final BatteryFormatter temperatureFormatter;

    /**
     * Example: battery ID "b1" gives "alarm.winter.low_temperature.notification-b1".
     */
    private static String lowTemperatureTag(String batteryId) {
        return String.format(Locale.ROOT, NOTIFICATION_TAG_FORMAT,
                LOW_TEMPERATURE_NOTIFICATION_TAG, batteryId);
    }

    /**
     * Shared base for every notification built here: high priority, which matters on versions
     * before O, the app's large icon, a title, and the message shown expanded through
     * BigTextStyle. Auto-cancel removes the notification when it is tapped. Only-alert-once keeps
     * a repost under the same tag and ID from sounding or vibrating again.
     */
    private NotificationCompat.Builder createNotificationBuilder(String title, String message, String channelId) {
        return new NotificationCompat.Builder(context, channelId).setPriority(NotificationCompat.PRIORITY_HIGH).setSmallIcon(
                        DrawableIds.notificationIcon).setLargeIcon(
                        BitmapFactory.decodeResource(context.getResources(), MipmapIds.largeIcon))
                .setContentTitle(title).setContentText(message).
                        setStyle(new NotificationCompat.BigTextStyle().bigText(message)).
                        setAutoCancel(true).
                        setOnlyAlertOnce(true);
    }

    /**
     * Example: ID "b1" at level 2 gives "alarm2.notification-b1". Locale.ROOT makes %d print ASCII
     * digits, so the tag built by showAlarm matches the one built by setAlarmLevel on any device
     * locale.
     */
    private static String alarmTag(String batteryId, int alarmLevel) {
        return String.format(Locale.ROOT, NOTIFICATION_TAG_FORMAT,
                String.format(Locale.ROOT, ALARM_NOTIFICATION_TAG, alarmLevel), batteryId);
    }

    /**
     * The request code is the tag's hash, and the same code goes into the intent's data URI. As a
     * result, alarms for different batteries or levels get distinct PendingIntents instead of
     * overwriting one another, and FLAG_UPDATE_CURRENT refreshes the existing one for the same
     * tag. NEW_TASK is required to start an activity from outside an activity, and CLEAR_TASK
     * makes MainActivity the root of a fresh task.
     */
    private PendingIntent createContentIntent(String batteryId, String notificationTag) {
        int requestCode = notificationTag.hashCode();
        Intent launchIntent = MainActivity.createIntent(context);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setData(alarmLevelUri(batteryId, requestCode));
        return PendingIntents.getActivityPendingIntent(context, requestCode, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The alarm sound is added only when settings.hasFlag(alarmLevel) holds, the same test
     * showAlarm uses to pick the with-sound channel ID, so only that channel carries a sound.
     * USAGE_ALARM plays it on the alarm audio stream.
     */
    private void createAlarmChannel(int alarmLevel, String channelId, Uri ringtoneUri) {
        NotificationChannel channel = new NotificationChannel(channelId,
                context.getString(StringResourceIds.alarmChannelName), NotificationManager.IMPORTANCE_HIGH);
        if (settings.hasFlag(alarmLevel)) {
            channel.setSound(ringtoneUri,
                    new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
        }
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Same lookup and missing-battery failure as the other builders; the title carries the display
     * name, with this kind's own icon and color.
     */
    private NotificationCompat.Builder buildBeldaDorNotification(String batteryId) {
        Optional<BatteryDevice> batterySearch = batteryRepository.findDeviceInProfile(batteryId);
        if (batterySearch.isPresent()) {
            String title = context.getString(StringResourceIds.beldaDorTitle,
                    batterySearch.get().getDisplayName());
            String message = context.getString(StringResourceIds.beldaDorMessage);
            String channelId = RECHARGE_REBOOT_CHANNEL_ID;
            return createNotificationBuilder(title, message, channelId).
                    setChannelId(channelId).
                    setSmallIcon(DrawableIds.beldaDorIcon).setColor(ResourcesCompat.getColor(context.getResources(), StringIds.beldaDorColor, null));
        } else {
            throw new IllegalStateException("Battery is missing");
        }
    }

    /**
     * Example: "b1" gives "alarm.recharge.reboot.notification-b1".
     */
    private static String beldaDorTag(String batteryId) {
        return String.format(Locale.ROOT, NOTIFICATION_TAG_FORMAT, RECHARGE_NOTIFICATION_TAG,
                batteryId);
    }

    private void createBeldaDorChannel() {
        NotificationChannel channel = new NotificationChannel(RECHARGE_REBOOT_CHANNEL_ID,
                context.getString(StringResourceIds.beldaDorChannelName), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Both bounds are formatted by BatteryFormatter.formatMetric with settings.getCount() and
     * inserted into the message as min, then max.
     */
    private NotificationCompat.Builder buildUnsupportedTemperatureNotification(String batteryId,
                                                                       Temperature min,
                                                                       Temperature max) {
        Optional<BatteryDevice> batterySearch = batteryRepository.findDeviceInProfile(batteryId);
        if (batterySearch.isPresent()) {
            String minStr =
                    temperatureFormatter.formatMetric(min, settings.getCount());
            String maxStr =
                    temperatureFormatter.formatMetric(max, settings.getCount());
            String title = context.getString(StringResourceIds.winterAlarmTitle,
                    batterySearch.get().getDisplayName());
            String message = context.getString(StringResourceIds.unsupportedTemperatureMessage,
                    minStr, maxStr);
            String channelId = UNSUPPORTED_TEMPERATURE_CHANNEL_ID;
            NotificationCompat.Builder builder = createNotificationBuilder(title, message, channelId);
            builder.setChannelId(channelId);
            builder.setSmallIcon(DrawableIds.winterAlarmIcon);
            builder.setColor(ResourcesCompat.getColor(context.getResources(), StringIds.unsupportedTemperatureColor, null));
            return builder;
        } else {
            throw new IllegalStateException("Battery is missing");
        }
    }

    /**
     * Shares its channel name with the low-temperature and blocked-battery channels but has its
     * own ID, so the user can configure each one separately in system settings.
     */
    private void createUnsupportedTemperatureChannel() {
        NotificationChannel channel = new NotificationChannel(UNSUPPORTED_TEMPERATURE_CHANNEL_ID,
                context.getString(StringResourceIds.winterAlarmChannelName), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Example: "b1" gives "alarm.winter.unsupported_temperature.notification-b1".
     */
    private static String unsupportedTemperatureTag(String batteryId) {
        return String.format(Locale.ROOT, NOTIFICATION_TAG_FORMAT,
                UNSUPPORTED_TEMPERATURE_NOTIFICATION_TAG, batteryId);
    }

    /**
     * Example: ID "b 1" and code 42 give "alarm:level-b%201-42"; Uri.encode escapes characters
     * that would otherwise break the URI. Different data makes the intents compare as unequal for
     * PendingIntent matching.
     */
    private static Uri alarmLevelUri(String batteryId, int requestCode) {
        return Uri.parse(String.format(Locale.ROOT, "alarm:level-%s-%d", Uri.encode(batteryId),
                requestCode));
    }

    /**
     * These four helpers all return the same battery-details deep link; the show methods use them
     * as the fallback when findDeviceByName yields nothing.
     */
    private PendingIntent blockedBatteryIntent(String batteryId) {
        return createBatteryDetailsIntent(batteryId);
    }

    private PendingIntent lowTemperatureIntent(String batteryId) {
        return createBatteryDetailsIntent(batteryId);
    }

    private PendingIntent beldaDorIntent(String batteryId) {
        return createBatteryDetailsIntent(batteryId);
    }

    private PendingIntent unsupportedTemperatureIntent(String batteryId) {
        return createBatteryDetailsIntent(batteryId);
    }

    private Uri getSoundUri() {
        Resources resources = context.getResources();
        int resId = RawIds.alarmSound;
        return new Uri.Builder().
                scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).
                authority(resources.getResourcePackageName(resId)).
                appendPath(resources.getResourceTypeName(resId)).
                appendPath(resources.getResourceEntryName(resId)).
                build();
    }

    /**
     * Deep link into MainActivity's main graph with a back stack: the devices list, using the
     * active workspace profile, sits below battery details for this ID, so Back from details
     * returns to the list.
     */
    private PendingIntent createBatteryDetailsIntent(String batteryId) {
        return new NavDeepLinkBuilder(context).setComponentName(MainActivity.class).setGraph(
                        NavigationIds.mainGraph).
                setDestination(DestinationIds.devicesFragment,
                        new DevicesFragmentArgs.Builder().
                                setUseActiveWorkspaceProfile(true).build().toBundle()).
                addDestination(DestinationIds.batteryDetailsFragment,
                        new BatteryDetailsArgs.BatteryDetailsArgsBuilder(batteryId).build().toBundle()).
                createPendingIntent();
    }

    /**
     * Same back stack as createBatteryDetailsIntent, but it ends at group details with the passed
     * ID as the group argument.
     */
    private PendingIntent createBatteryTabIntent(String batteryId) {
        return new NavDeepLinkBuilder(context).setComponentName(MainActivity.class).setGraph(
                        NavigationIds.mainGraph).
                setDestination(DestinationIds.devicesFragment,
                        new DevicesFragmentArgs.Builder().
                                setUseActiveWorkspaceProfile(true).build().toBundle()).
                addDestination(DestinationIds.groupDetailsFragment,
                        new GroupDetailsFragmentArgs.GroupDetailsFragmentArgsBuilder(batteryId).build().toBundle()).
                createPendingIntent();
    }

    /**
     * Shares the winter alarm title with the unsupported-temperature builder and the warning color
     * with the low-temperature builder; only the message and channel set it apart.
     */
    private NotificationCompat.Builder buildBlockedBatteryNotification(String batteryId) {
        Optional<BatteryDevice> batterySearch = batteryRepository.findDeviceInProfile(batteryId);
        if (batterySearch.isPresent()) {
            String title = context.getString(StringResourceIds.winterAlarmTitle,
                    batterySearch.get().getDisplayName());
            String message = context.getString(StringResourceIds.blockedBatteryMessage);
            String channelId = BLOCKED_BATTERY_CHANNEL_ID;
            NotificationCompat.Builder builder = createNotificationBuilder(title, message, channelId);
            builder.setChannelId(channelId);
            builder.setSmallIcon(DrawableIds.winterAlarmIcon);
            builder.setColor(ResourcesCompat.getColor(context.getResources(), StringIds.warningColor, null));
            return builder;
        } else {
            throw new IllegalStateException("Battery is missing");
        }
    }

    private void createBlockedBatteryChannel() {
        NotificationChannel channel = new NotificationChannel(BLOCKED_BATTERY_CHANNEL_ID,
                context.getString(StringResourceIds.winterAlarmChannelName), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Example: "b1" gives "alarm.winter.blocked.notification-b1".
     */
    private static String blockedBatteryTag(String batteryId) {
        return String.format(Locale.ROOT, NOTIFICATION_TAG_FORMAT,
                BLOCKED_BATTERY_NOTIFICATION_TAG, batteryId);
    }

    /**
     * The title shows settings.getLevel(level); the message shows the repeat interval and the
     * display name. The sound set here takes effect before Android O, where there are no channels;
     * from O on, the channel decides. Vibration is set for every level.
     */
    private NotificationCompat.Builder buildAlarmNotification(String batteryId, int level, int alarmOnEveryNSecond,
                                                      String channelId, Uri ringtoneUri) {
        Optional<BatteryDevice> batterySearch = batteryRepository.findDeviceInProfile(batteryId);
        if (batterySearch.isPresent()) {
            String title = context.getString(StringResourceIds.alarmTitle, settings.getLevel(level));
            String message = context.getString(StringResourceIds.alarmMessage, alarmOnEveryNSecond,
                    batterySearch.get().getDisplayName());
            NotificationCompat.Builder builder = createNotificationBuilder(title, message, channelId);
            if (settings.hasFlag(level)) {
                builder.setSound(ringtoneUri);
            }
            builder.setVibrate(VIBRATE_PATTERN);
            return builder;
        } else {
            throw new IllegalStateException("Battery is missing");
        }
    }

    // Posts the notifications held back until the notification permission arrived.
    private final PermissionsWatcher.PermissionListener permissionListener = new PermissionsWatcher.PermissionListener() {
        @Override
        public void onPermissionChanged(PermissionsWatcher.PermissionType type) {
            // Only the Notification permission type triggers the flush; other types leave the
            // switch without effect.
            switch (type) {
                case Notification:
                    Set<PendingNotificationStore.Entry> entries;
                    // Iterates over a copy so that removing each entry inside the loop does not
                    // alter the collection being walked.
                    entries = new HashSet<>(pendingNotifications.entries());
                    for (PendingNotificationStore.Entry entry : entries) {
                        String tag = entry.getTag();
                        int id = entry.getId();
                        Notification notification = entry.getValue();
                        // Each entry present when the copy was taken is posted once and then
                        // dropped from the store.
                        notificationManager.notify(tag, id, notification);
                        pendingNotifications.remove(tag, id);
                    }
                    // The listener unregisters itself after the first Notification event, so later
                    // events of any type are not handled.
                    permissions.removeListener(permissionListener);
                    break;
            }
        }
    };

    /**
     * Cancels the blocked-battery notification for this battery and drops any held copy, so
     * permissionListener cannot post it later.
     */
    @Override
    public void clearNotification(String batteryId) {
        String tag = blockedBatteryTag(batteryId);
        notificationManager.cancel(tag, BLOCKED_BATTERY_NOTIFICATION_ID);
        pendingNotifications.remove(tag, BLOCKED_BATTERY_NOTIFICATION_ID);
    }

    /**
     * Level 1 maps to ALARM_NOTIFICATION_ID and any other level to ALARM_NO_SOUND_NOTIFICATION_ID,
     * the same mapping showAlarm uses, so the cancelled pair matches the one that was posted or
     * stored.
     */
    @Override
    public void setAlarmLevel(String batteryId, int alarmLevel) {
        String tag = alarmTag(batteryId, alarmLevel);
        int notificationId = alarmLevel == 1 ?
                ALARM_NOTIFICATION_ID : ALARM_NO_SOUND_NOTIFICATION_ID;
        notificationManager.cancel(tag, notificationId);
        pendingNotifications.remove(tag, notificationId);
    }

    /**
     * Cancels the low-temperature notification for this battery and removes its held copy.
     */
    @Override
    public void notifyLowBattery(String batteryId) {
        String tag = lowTemperatureTag(batteryId);
        notificationManager.cancel(tag, LOW_TEMPERATURE_NOTIFICATION_ID);
        pendingNotifications.remove(tag, LOW_TEMPERATURE_NOTIFICATION_ID);
    }

    /**
     * Cancels the unsupported-temperature notification for this battery and removes its held copy.
     */
    @Override
    public void dismissNotification(String batteryId) {
        String tag = unsupportedTemperatureTag(batteryId);
        notificationManager.cancel(tag, UNSUPPORTED_TEMPERATURE_NOTIFICATION_ID);
        pendingNotifications.remove(tag, UNSUPPORTED_TEMPERATURE_NOTIFICATION_ID);
    }

    /**
     * Steps run in this order: sound URI and channel ID, channel creation on O and later, tag and
     * content intent, then the build. A missing battery throws from buildAlarmNotification before
     * anything is posted or stored.
     */
    @Override
    public void showAlarm(String batteryId, int alarmLevel, int alarmOnEveryNSecond) {
        Uri ringtoneUri = getSoundUri();
        String channelId = settings.hasFlag(alarmLevel) ?
                ALARM_WITH_SOUND_CHANNEL_ID : ALARM_WITHOUT_SOUND_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createAlarmChannel(alarmLevel, channelId, ringtoneUri);
        }
        String notificationTag = alarmTag(batteryId, alarmLevel);
        PendingIntent contentIntent = createContentIntent(batteryId, notificationTag);
        Notification notification = buildAlarmNotification(batteryId, alarmLevel,
                alarmOnEveryNSecond, channelId, ringtoneUri).
                setContentIntent(contentIntent).
                build();
        // When hasMissingPermissions returns false, the notification is only stored for
        // permissionListener; when it returns true, it is posted right away.
        if (!permissions.hasMissingPermissions()) {
            int id = alarmLevel == 1 ?
                    ALARM_NOTIFICATION_ID : ALARM_NO_SOUND_NOTIFICATION_ID;
            pendingNotifications.add(notificationTag, id, notification);
        } else {
            int id = alarmLevel == 1 ?
                    ALARM_NOTIFICATION_ID : ALARM_NO_SOUND_NOTIFICATION_ID;
            notificationManager.notify(notificationTag, id, notification);
        }
    }

    /**
     * Shows the blocked-battery notification. If findDeviceByName returns a value for this ID,
     * that value is cast to a String group ID and a tap opens group details; otherwise a tap opens
     * battery details.
     */
    @Override
    public void resetNotification(String batteryId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createBlockedBatteryChannel();
        }
        String notificationTag = blockedBatteryTag(batteryId);
        PendingIntent intent = (PendingIntent) batteryRepository.findDeviceByName(batteryId).
                map(groupId -> createTabIntentFor(BatteryNotifier.this, (String) groupId)).
                orElseGet(() -> blockedBatteryIntent(batteryId));
        Notification notification = buildBlockedBatteryNotification(batteryId).
                setContentIntent(intent).
                build();
        if (!permissions.hasMissingPermissions()) {
            pendingNotifications.add(notificationTag, BLOCKED_BATTERY_NOTIFICATION_ID,
                    notification);
        } else {
            notificationManager.notify(notificationTag, BLOCKED_BATTERY_NOTIFICATION_ID,
                    notification);
        }
    }

    /**
     * Static route to the private createBatteryTabIntent, called from the show methods'
     * Optional.map lambdas.
     */
    public static PendingIntent createTabIntentFor(BatteryNotifier batteryNotifier, String id) {
        return batteryNotifier.createBatteryTabIntent(id);
    }

    /**
     * Shows the unsupported-temperature notification with min and max in its message; tap routing
     * and the post-or-store choice follow resetNotification.
     */
    @Override
    public void updateScopeNotification(String batteryId, Temperature min, Temperature max) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createUnsupportedTemperatureChannel();
        }
        String notificationTag = unsupportedTemperatureTag(batteryId);
        PendingIntent intent = (PendingIntent) batteryRepository.findDeviceByName(batteryId).
                map(groupId -> createTabIntentFor(BatteryNotifier.this, (String) groupId)).
                orElseGet(() -> unsupportedTemperatureIntent(batteryId));
        Notification notification = buildUnsupportedTemperatureNotification(
                batteryId, min, max).setContentIntent(intent).build();
        if (!permissions.hasMissingPermissions()) {
            pendingNotifications.add(notificationTag, UNSUPPORTED_TEMPERATURE_NOTIFICATION_ID,
                    notification);
        } else {
            notificationManager.notify(notificationTag, UNSUPPORTED_TEMPERATURE_NOTIFICATION_ID,
                    notification);
        }
    }

    /**
     * Shows the low-temperature notification, with the same tap routing and post-or-store choice
     * as resetNotification.
     */
    @Override
    public void muteNotification(String batteryId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createLowTemperatureChannel();
        }
        String notificationTag = lowTemperatureTag(batteryId);
        PendingIntent intent = (PendingIntent) batteryRepository.findDeviceByName(batteryId).
                map(groupId -> createTabIntentFor(BatteryNotifier.this, (String) groupId)).
                orElseGet(() -> lowTemperatureIntent(batteryId));
        Notification notification = buildLowTemperatureNotification(batteryId).
                setContentIntent(intent).
                build();
        if (!permissions.hasMissingPermissions()) {
            pendingNotifications.add(notificationTag, LOW_TEMPERATURE_NOTIFICATION_ID,
                    notification);
        } else {
            notificationManager.notify(notificationTag, LOW_TEMPERATURE_NOTIFICATION_ID,
                    notification);
        }
    }

    /**
     * Shows the beldaDor notification, with the same tap routing and post-or-store choice as
     * resetNotification.
     */
    @Override
    public void unmuteNotification(String batteryId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createBeldaDorChannel();
        }
        String notificationTag = beldaDorTag(batteryId);
        PendingIntent intent = (PendingIntent) batteryRepository.findDeviceByName(batteryId).
                map(groupId -> createTabIntentFor(BatteryNotifier.this, (String) groupId)).
                orElseGet(() -> beldaDorIntent(batteryId));
        Notification notification = buildBeldaDorNotification(batteryId).
                setContentIntent(intent).
                build();
        if (!permissions.hasMissingPermissions()) {
            pendingNotifications.add(notificationTag, RECHARGE_REBOOT_NOTIFICATION_ID,
                    notification);
        } else {
            notificationManager.notify(notificationTag, RECHARGE_REBOOT_NOTIFICATION_ID,
                    notification);
        }
    }

    /**
     * Cancels the beldaDor notification posted by unmuteNotification and removes its held copy.
     */
    @Override
    public void showWarning(String batteryId) {
        String notificationTag = beldaDorTag(batteryId);
        notificationManager.cancel(notificationTag, RECHARGE_REBOOT_NOTIFICATION_ID);
        pendingNotifications.remove(notificationTag, RECHARGE_REBOOT_NOTIFICATION_ID);
    }
}
