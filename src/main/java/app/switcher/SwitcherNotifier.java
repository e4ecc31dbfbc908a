/*
 * Turns switcher schedule changes into one Android notification per switcher. Each notification is
 * keyed by a tag built from the switcher's logical ID, under a single shared notification ID.
 * onSwitcherUpdated reads the switcher's first two sub-switchers from the repository and formats
 * each enabled action into a line of text. It then either posts the result or, when the
 * permissions watcher reports nothing missing, holds it in postedNotifications. The permission
 * listener posts every held notification once a Notification-type permission change arrives, then
 * unregisters itself; onSwitcherRemoved cancels the tagged notification and discards any held
 * copy.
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

import app.device.mapping.BatteryFormatter;
import app.devices5.DeviceRepository;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.ids.BitmapResourceIds;
import app.ids.DrawableResourceIds;
import app.ids.StringResourceIds;
import util.PendingIntents;

import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.ui.MainActivity;

import com.google.common.collect.Maps;

import java.time.LocalTime;
import java.util.Optional;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Notifies the user when the switcher state is changed.
 */
public class SwitcherNotifier implements SwitcherStateListener {
    private static final String LOG_TAG = "action_notification";
    private static final String CHANNEL_ID = "switcherActionChannel";
    /**
     * Switcher Action NotificationID
     */
    private static final int NOTIFICATION_ID = 38941;

    private final Context context;
    private final Resources resources;
    private final NotificationManager notificationManager;
    private final DeviceRepository switcherRepository;
    private final BatteryFormatter timeFormatter;
    /**
     * Notifications built while the permissions watcher reported no missing permissions, keyed by
     * tag; they wait here until the permission listener posts them or onSwitcherRemoved discards
     * them.
     */
    private final Map<String, Notification> postedNotifications;
    private final PermissionsWatcher permissions;
    private final PermissionsWatcher.PermissionListener permissionListener = new PermissionsWatcher.PermissionListener() {
        @Override
        public void onPermissionChanged(PermissionsWatcher.PermissionType permissionType) {
            // Other permission types are ignored and leave the listener registered, so held
            // notifications stay pending.
            if (permissionType != PermissionsWatcher.PermissionType.Notification) {
                return;
            }
            // Iterates over a copy of the entries because the loop removes from
            // postedNotifications; removing while iterating the live entry set would throw
            // ConcurrentModificationException.
            for (Map.Entry<String, Notification> entry : new HashSet<>(postedNotifications.entrySet())) {
                notificationManager.notify(entry.getKey(), NOTIFICATION_ID, entry.getValue());
                postedNotifications.remove(entry.getKey());
            }
            // After the first Notification-type change the listener detaches, so later permission
            // events post nothing even if new entries are held.
            permissions.removeListener(permissionListener);
        }
    };

    public SwitcherNotifier(Context context,
                            NotificationManager notificationManager,
                            DeviceRepository switcherRepository,
                            PermissionsWatcher permissions) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.switcherRepository = switcherRepository;
        this.resources = context.getResources();
        timeFormatter = new BatteryFormatter(context);
        this.permissions = permissions;
        this.postedNotifications = Maps.newHashMap();
        // The listener is attached only when no permissions are missing at construction, which is
        // the same condition under which onSwitcherUpdated holds notifications instead of posting
        // them.
        if (!permissions.hasMissingPermissions()) {
            this.permissions.addListener(permissionListener);
        }
    }

    /**
     * Only 0, 1 and 2 are accepted; callers skip mode 3 before calling, and any other value throws
     * IllegalStateException, which aborts building the whole notification.
     */
    private String getModeLabel(int mode) {
        switch (mode) {
            case 0:
                return resources.getString(StringResourceIds.switcher_action_mode_0);
            case 1:
                return resources.getString(StringResourceIds.switcher_action_mode_1);
            case 2:
                return resources.getString(StringResourceIds.switcher_action_mode_2);
            default:
                throw new IllegalStateException("Unexpected value: " + mode);
        }
    }

    /**
     * Priority 0 is the default level. BigTextStyle shows the multi-line text in full when
     * expanded, auto-cancel dismisses the notification on tap, and only-alert-once keeps re-posts
     * under the same tag from alerting again.
     */
    private NotificationCompat.Builder createBuilder(CharSequence title, CharSequence text) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setPriority(0)
                .setSmallIcon(DrawableResourceIds.notification_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(resources, BitmapResourceIds.notification_large_icon))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
    }

    /**
     * For logical ID abc this yields switcher.action.notification-abc; the same string serves as
     * notification tag, group key, map key and, through its hash, PendingIntent request code.
     */
    private String tagFor(String logicalId) {
        return String.format(Locale.ROOT, "switcher.action.notification-" + "%s", logicalId);
    }

    private PendingIntent createContentIntent(String logicalId, String tag) {
        // Hashing the tag gives each switcher its own request code, and the data URI built from ID
        // and code keeps the intents distinct under Intent.filterEquals, so switchers do not share
        // one PendingIntent whose contents FLAG_UPDATE_CURRENT would overwrite.
        final int requestCode = tag.hashCode();
        final Intent intent = MainActivity.createIntent(context);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(buildUri(logicalId, requestCode));
        return PendingIntents.getActivityPendingIntent(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creating a channel whose ID already exists leaves its importance unchanged and only
     * refreshes its name, so this can run on every update; IMPORTANCE_LOW posts without sound.
     */
    private void createChannel() {
        final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, resources.getString(StringResourceIds.switcher_action_channel_name), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
    }

    private NotificationCompat.Builder buildSwitcherNotification(String switcherLogicalId) {
        // A missing controller throws IllegalStateException before anything is posted.
        Optional<SwitcherController> switcherControllerOptional = switcherRepository.findSwitcherFor(switcherLogicalId);

        if (!switcherControllerOptional.isPresent()) {
            throw new IllegalStateException("Smart Switcher is missing");
        }

        SwitcherController switcherController = switcherControllerOptional.get();
        // Only indexes 0 and 1 are read, so a list with fewer than two switchers throws
        // IndexOutOfBoundsException and any further entries are ignored.
        List<Switcher> switchers = switcherController.getSwitcherList();
        Switcher switcher1 = switchers.get(0);
        Switcher switcher2 = switchers.get(1);

        String switcher1Summary1 = "";
        // Action mode 3 marks the slot unused and adds no line. Action times are milliseconds of
        // the day, and dividing by 1000 gives seconds for LocalTime: 27000000 ms becomes 27000 s,
        // which is 07:30. Values of a full day or more make ofSecondOfDay throw DateTimeException.
        if (switcher1.getAction1() != 3) {
            String time = timeFormatter.formatTimeOfDay(LocalTime.ofSecondOfDay(switcher1.getActionTime1() / 1000L));
            switcher1Summary1 = resources.getString(StringResourceIds.switcher_action_summary, getModeLabel(switcher1.getAction1()), time, switcher1.getName());
        }
        String switcher1Summary2 = "";
        if (switcher1.getAction2() != 3) {
            String time = timeFormatter.formatTimeOfDay(LocalTime.ofSecondOfDay(switcher1.getActionTime2() / 1000L));
            switcher1Summary2 = resources.getString(StringResourceIds.switcher_action_summary, getModeLabel(switcher1.getAction2()), time, switcher1.getName());
        }
        String switcher2Summary1 = "";
        if (switcher2.getAction1() != 3) {
            String time = timeFormatter.formatTimeOfDay(LocalTime.ofSecondOfDay(switcher2.getActionTime1() / 1000L));
            switcher2Summary1 = resources.getString(StringResourceIds.switcher_action_summary, getModeLabel(switcher2.getAction1()), time, switcher2.getName());
        }
        String switcher2Summary2 = "";
        if (switcher2.getAction2() != 3) {
            String time = timeFormatter.formatTimeOfDay(LocalTime.ofSecondOfDay(switcher2.getActionTime2() / 1000L));
            switcher2Summary2 = resources.getString(StringResourceIds.switcher_action_summary, getModeLabel(switcher2.getAction2()), time, switcher2.getName());
        }
        // Joins the non-empty summaries in fixed order, with a newline only between lines and
        // never trailing. If only switcher 1's second action and switcher 2's first action are
        // set, the text is those two lines joined by one newline; if none are set, it stays empty.
        String text = "";
        if (!switcher1Summary1.isEmpty()) {
            text += switcher1Summary1;
            if (!switcher1Summary2.isEmpty() || !switcher2Summary1.isEmpty() || !switcher2Summary2.isEmpty()) {
                text += "\n";
            }
        }
        if (!switcher1Summary2.isEmpty()) {
            text += switcher1Summary2;
            if (!switcher2Summary1.isEmpty() || !switcher2Summary2.isEmpty()) {
                text += "\n";
            }
        }
        if (!switcher2Summary1.isEmpty()) {
            text += switcher2Summary1;
            if (!switcher2Summary2.isEmpty()) {
                text += "\n";
            }
        }
        if (!switcher2Summary2.isEmpty()) {
            text += switcher2Summary2;
        }

        return createBuilder(switcherController.getDisplayName(), text);
    }

    private static Uri buildUri(String logicalId, int code) {
        // Uri.encode escapes characters such as ':' or '/' in the ID so they cannot alter the
        // URI's structure; the code comes from hashCode and may be negative, giving a double
        // hyphen before its digits.
        return Uri.parse(String.format(Locale.ROOT, "switcher_action:action-%s-%d", Uri.encode(logicalId), code));
    }

    @Override
    public void onSwitcherRemoved(String logicalId) {
        Timber.tag(LOG_TAG).d("Removing notification for device %s", logicalId);
        final String tag = tagFor(logicalId);
        // Just cancel matching notification
        notificationManager.cancel(tag, NOTIFICATION_ID);
        // Dropping the held copy stops the permission listener from posting a notification for a
        // switcher that was removed.
        postedNotifications.remove(tag);
    }

    @Override
    public void onSwitcherUpdated(String logicalId) {
        Timber.tag(LOG_TAG).d("Posting notification for switcher %s", logicalId);
        // Notification channels exist only from API 26, where a notification needs one to be
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        String tag = tagFor(logicalId);
        PendingIntent contentIntent = createContentIntent(logicalId, tag);
        // Each switcher forms its own group keyed by its tag, and reusing tag plus NOTIFICATION_ID
        // replaces that switcher's previous notification instead of adding another.
        Notification notification = buildSwitcherNotification(logicalId)
                .setContentIntent(contentIntent)
                .setGroup(tag)
                .build();
        // Update notification state list
        if (!permissions.hasMissingPermissions()) {
            // A later update for the same tag replaces the held entry, so at most one notification
            // per switcher waits.
            postedNotifications.put(tag, notification);
        } else {
            // Otherwise it is posted at once under the switcher's tag.
            notificationManager.notify(tag, NOTIFICATION_ID, notification);
        }
    }
}
