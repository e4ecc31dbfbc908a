/*
 * Posts and cancels one Android notification per switcher, showing its display name and the on/off
 * text of both switches. Each notification is identified by a tag built from the logical id plus a
 * fixed id. Each post creates the channel, a per-switcher content PendingIntent that opens
 * MainActivity, and the notification itself. Depending on hasMissingPermissions(), the
 * notification is either shown at once or held in pendingNotifications. Held notifications are
 * flushed by permissionListener when the notification permission changes, and cancel removes both
 * the shown and the held copy.
 */
package app.switcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.devices5.DeviceRepository;
import app.devices5.SwitcherController;
import app.ids.BitmapIds;
import app.ids.DrawableIds;
import app.ids.StringResourceIds;
import app.ui.PendingIntentCompat;

import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.ui.MainActivity;

import connectivity.ConnectionSnapshot;

import device.events.DeviceEventSource;

import com.google.common.collect.Maps;

import java.util.Optional;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import timber.log.Timber;

public class NotificationPoster implements StatusNotifier {

    /**
     * Registered only from the constructor; after one flush it unregisters itself, so later
     * permission changes do nothing here.
     */
    private final PermissionsWatcher.PermissionListener permissionListener = new PermissionsWatcher.PermissionListener() {

        @Override
        public void onPermissionChanged(PermissionsWatcher.PermissionType type) {
            if (type != PermissionsWatcher.PermissionType.Notification) {
                return;
            }

            // Iterates over a copy because each entry is removed from pendingNotifications inside
            // the loop; removing from a HashMap while iterating its live entry set would throw
            // ConcurrentModificationException.
            Set<Map.Entry<String, Notification>> pendingNotificationsEntries = new HashSet<>(pendingNotifications.entrySet());
            for (Map.Entry<String, Notification> notificationEntry : pendingNotificationsEntries) {
                notificationManager.notify(notificationEntry.getKey(), 35617, notificationEntry.getValue());
                pendingNotifications.remove(notificationEntry.getKey());
            }

            permissions.removeListener(permissionListener);
        }
    };

    private final Context context;

    private final NotificationManager notificationManager;

    private final DeviceEventSource stateProvider;

    private final DeviceRepository switcherRepository;

    private final Resources resources;

    /**
     * Notifications held back, keyed by notification tag; a second post for the same switcher
     * replaces the earlier entry, so at most one is held per switcher.
     */
    private final Map<String, Notification> pendingNotifications;

    private final PermissionsWatcher permissions;

    public NotificationPoster(Context context,
                              NotificationManager notificationManager,
                              DeviceEventSource stateProvider,
                              DeviceRepository switcherRepository,
                              PermissionsWatcher permissions) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.stateProvider = stateProvider;
        this.switcherRepository = switcherRepository;
        this.resources = context.getResources();
        this.permissions = permissions;
        this.pendingNotifications = Maps.newHashMap();

        if (!permissions.hasMissingPermissions()) {
            permissions.addListener(permissionListener);
        }
    }

    /**
     * Priority 0 is the default level. Auto-cancel dismisses the notification when tapped, and
     * only-alert-once keeps re-posts under the same tag and id from alerting again. BigTextStyle
     * lets the two-state text expand beyond one line.
     */
    private NotificationCompat.Builder buildNotification(CharSequence title, CharSequence content) {
        return new NotificationCompat.Builder(
                context,
                "switcherStateChannel"
        )
                .setPriority(0)
                .setSmallIcon(DrawableIds.smallNotificationIcon)
                .setLargeIcon(BitmapFactory.decodeResource(resources, BitmapIds.largeNotificationIcon))
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
    }

    /**
     * Locale.ROOT keeps the tag independent of the device locale; for example, logical id sw1
     * yields switcher.state.notification-sw1. post, cancel and the pending map all key on this
     * value.
     */
    private String notificationTag(String logicalId) {
        return String.format(Locale.ROOT, "switcher.state.notification-%s", logicalId);
    }

    /**
     * The tag's hash serves as the request code and is also embedded in the data URI, so each
     * switcher gets its own PendingIntent rather than sharing one. FLAG_UPDATE_CURRENT refreshes
     * an existing match, and FLAG_IMMUTABLE stops receivers from altering it. The activity flags
     * reuse an existing MainActivity on top of a cleared stack, starting it as a new task so it
     * can launch from a non-activity context.
     */
    private PendingIntent buildContentIntent(String logicalId, String tag) {
        int hashCode = tag.hashCode();
        Intent contentActivityIntent = MainActivity.createIntent(context);
        contentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Make the intent unique per switcher
        contentActivityIntent.setData(buildStateUri(logicalId, hashCode));

        return PendingIntentCompat.getActivityPendingIntent(
                context,
                hashCode,
                contentActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Needs API level 26, which post checks. Creating a channel whose id already exists does not
     * add a second one, so this runs on every post without duplicating channels.
     */
    private void createChannel() {
        NotificationChannel channel = new NotificationChannel(
                "switcherStateChannel",
                resources.getString(StringResourceIds.switcherStateChannelName),
                NotificationManager.IMPORTANCE_LOW
        );

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Throws IllegalStateException when the repository no longer knows the logical id. Each switch
     * flag becomes the on or off string, and both are substituted into the notification text
     * resource, first switch then second.
     */
    private NotificationCompat.Builder buildNotificationFor(String logicalId) {
        Optional<SwitcherController> optionalSwitcher = switcherRepository.findSwitcherFor(logicalId);
        if (!optionalSwitcher.isPresent()) {
            throw new IllegalStateException("Smart Switcher is missing");
        }

        SwitcherController switcher = optionalSwitcher.get();
        ConnectionSnapshot data = stateProvider.findDevice(logicalId);
        String switcher1State = data.isSwitcher1Active() ? resources.getString(StringResourceIds.switchStateOn)
                : resources.getString(StringResourceIds.switchStateOff);
        String switcher2State = data.isSwitcher2Active() ? resources.getString(StringResourceIds.switchStateOn)
                : resources.getString(StringResourceIds.switchStateOff);

        String notificationText = resources.getString(StringResourceIds.switcherStateNotificationText,
                switcher1State, switcher2State);
        return buildNotification(switcher.getDisplayName(), notificationText);
    }

    /**
     * Uri.encode escapes characters of the logical id that would break the URI; for example, id a
     * b with hash 42 gives switcher_state:state-a%20b-42.
     */
    private static Uri buildStateUri(String logicalId, int hashCode) {
        return Uri.parse(String.format(
                Locale.ROOT,
                "switcher_state:state-%s-%d",
                Uri.encode(logicalId),
                hashCode
        ));
    }

    @Override
    public void post(String logicalId) {
        Timber.tag("state_notification").d(
                "Posting status notification for switcher %s",
                logicalId
        );

        // Channels exist only from Android 8.0; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        String notificationTag = notificationTag(logicalId);
        PendingIntent contentIntent = buildContentIntent(logicalId, notificationTag);
        // Grouping by the tag puts each switcher's notification in its own group.
        Notification notification = buildNotificationFor(logicalId)
                .setContentIntent(contentIntent)
                .setGroup(notificationTag)
                .build();

        // When hasMissingPermissions() returns false, the notification is held for
        // permissionListener rather than shown. Otherwise it is shown now, replacing any earlier
        // one with the same tag and id.
        if (!permissions.hasMissingPermissions()) {
            pendingNotifications.put(notificationTag, notification);
        } else {
            notificationManager.notify(notificationTag, 35617, notification);
        }
    }

    @Override
    public void cancel(String logicalId) {
        Timber.tag("state_notification").d(
                "Removing status notification for device %s",
                logicalId
        );

        String notificationTag = notificationTag(logicalId);
        // Also drops a held notification, so a later permission flush cannot show a status that
        // was cancelled.
        notificationManager.cancel(notificationTag, 35617);
        pendingNotifications.remove(notificationTag);
    }
}
