/*
 * Posts and cancels two kinds of hub notifications through Android's NotificationManager: a
 * found-hub notification whose tap deep-links into the app's navigation graph, and an
 * unsupported-version notification. Each post first ensures its channel exists on Android 8.0 and
 * later, then builds the content from shared builder settings. It then notifies under a tag plus a
 * fixed numeric id. The matching remove call cancels with the same tag and id, so the tag helpers
 * and the two id constants must stay in step between posting and cancelling.
 */
package app.bluetooth.hubs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gallarex.btbattery.ui.MainActivity;

import app.ids.DestinationIds;
import app.ids.DrawableIds;
import app.ids.MipmapIds;
import app.ids.NavigationIds;
import app.ids.StringResourceIds;

import app.navigation.args.DevicesFragmentArgs;

import device.DeviceIdentifier;
import device.PhysicalDevice;

import discovery.DeviceDiscoveryFragmentArgs;

import java.util.Locale;

import logging.Logger2;

import androidx.navigation.NavDeepLinkBuilder;

import text.StringUtils;

public class HubNotificationManager implements HubNotifier, UnsupportedHubNotifier {

    private final Context context;
    private final Resources resources;
    private final NotificationManager notificationManager;

    public HubNotificationManager(
            Context context,
            NotificationManager notificationManager
    ) {
        this.context = context;
        this.resources = context.getResources();
        this.notificationManager = notificationManager;
    }

    /**
     * Registers the high-importance channel that newFailedBuilder switches to. Creating a channel
     * whose id already exists keeps the user's settings for it, so running this on every post only
     * refreshes the channel name.
     */
    private void createFailedChannel() {
        final NotificationChannel channel = new NotificationChannel(
                "failedHubNotificationChannel",
                this.resources.getString(StringResourceIds.failedHubChannelName),
                android.app.NotificationManager.IMPORTANCE_HIGH
        );

        this.notificationManager.createNotificationChannel(channel);
    }

    /**
     * One tag per hub address, so found notifications for different hubs do not replace each other
     * even though they all share id 44821.
     */
    private static String foundTag(final String hubAddress) {
        return String.format(Locale.ROOT, "found.hub.notification-%s", hubAddress);
    }

    private NotificationCompat.Builder newFoundBuilder(String peripheralName) {
        return this.newBaseBuilder(
                this.resources.getString(
                        StringResourceIds.foundHubTitle,
                        peripheralName
                ),
                this.resources.getString(
                        StringResourceIds.foundHubText
                )
        );
    }

    /**
     * Common settings for both notification kinds. The channel id is always the found channel, so
     * newFailedBuilder must override it. Priority 0 is the default level, which applies below
     * Android 8.0 where channels do not exist. setOnlyAlertOnce stops a repost under the same tag
     * and id from alerting again.
     */
    private NotificationCompat.Builder newBaseBuilder(CharSequence title, CharSequence message) {
        return new NotificationCompat.Builder(
                this.context,
                "foundHubNotificationChannel"
        )
                .setPriority(0)
                .setSmallIcon(DrawableIds.hubNotificationIcon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(
                                this.resources,
                                MipmapIds.hubLargeIcon
                        )
                )
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(
                        new NotificationCompat.BigTextStyle().bigText(message)
                )
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
    }

    /**
     * Builds a deep link into MainActivity's main graph with a two-entry back stack. The devices
     * destination, with its active-workspace-profile flag set to true, sits beneath the discovery
     * destination, which receives the hub address. A tap lands on discovery, and Back returns to
     * devices.
     */
    private PendingIntent foundPendingIntent(String address) {
        return new NavDeepLinkBuilder(this.context)
                .setComponentName(MainActivity.class)
                .setGraph(NavigationIds.mainGraph)
                .setDestination(
                        DestinationIds.devicesFragment,
                        new DevicesFragmentArgs.Builder()
                                .setUseActiveWorkspaceProfile(true)
                                .build()
                                .toBundle()
                )
                .addDestination(
                        DestinationIds.deviceDiscoveryFragment,
                        new DeviceDiscoveryFragmentArgs.Builder()
                                .setFoundHubAddress(address)
                                .build()
                                .toBundle()
                )
                .createPendingIntent();
    }

    private void createFoundChannel() {
        final NotificationChannel channel = new NotificationChannel(
                "foundHubNotificationChannel",
                this.resources.getString(StringResourceIds.foundHubChannelName),
                android.app.NotificationManager.IMPORTANCE_HIGH
        );

        this.notificationManager.createNotificationChannel(channel);
    }

    /**
     * Keeps the base settings and only moves the notification to the failed channel. This id must
     * match the one in createFailedChannel, or posts on Android 8.0 and later would target a
     * channel that was never created.
     */
    private NotificationCompat.Builder newFailedBuilder(String peripheralName) {
        return this.newBaseBuilder(
                this.resources.getString(StringResourceIds.unsupportedHubTitle, peripheralName),
                this.resources.getString(StringResourceIds.unsupportedHubText)
        )
                .setChannelId("failedHubNotificationChannel");
    }

    /**
     * Keyed by the device identifier rather than the address. Post and remove of the unsupported
     * notification therefore match only when given peripherals with the same identifier.
     */
    private static String unsupportedTag(DeviceIdentifier id) {
        return String.format(
                Locale.ROOT,
                "unsupported.hub.notification.%d",
                id.getValue()
        );
    }

    @Override
    public void removeFoundNotification(String hubAddress) {
        Logger2.tag("hub_notifications").debug(
                "Removing notification for hub %s",
                hubAddress
        );

        final String tag = HubNotificationManager.foundTag(hubAddress);
        // Uses the same address-derived tag and id 44821 as postFoundNotification. Cancelling when
        // no such notification is shown has no effect.
        this.notificationManager.cancel(tag, 44821);
    }

    @Override
    public void postFoundNotification(PhysicalDevice device) {
        Logger2.tag("hub_notifications").debug(
                "Posting notification for found hub %s with name '%s'",
                device.deviceAddress(),
                device.getName()
        );

        // The NotificationChannel class exists only from API 26, so channel creation must stay
        // behind this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.createFoundChannel();
        }

        final String tag = HubNotificationManager.foundTag(device.deviceAddress());

        final PendingIntent pendingIntent = this.foundPendingIntent(device.deviceAddress());

        final String deviceName = StringUtils.nullToEmpty(device.getName());

        // The group is the per-hub tag, so each hub's notification sits in its own group rather
        // than bundling with other hubs.
        final Notification notification = this.newFoundBuilder(deviceName)
                .setContentIntent(pendingIntent)
                .setGroup(tag)
                .build();

        this.notificationManager.notify(tag, 44821, notification);
    }

    @Override
    public void postUnsupportedNotification(PhysicalDevice peripheral) {
        Logger2.tag("hub_notifications").debug(
                "[%s] Posting 'unsupported version' notification for the hub %s",
                peripheral.deviceAddress(),
                peripheral.identifier()
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.createFailedChannel();
        }

        final String tag = HubNotificationManager.unsupportedTag(peripheral.identifier());

        final String peripheralName = StringUtils.nullToEmpty(peripheral.getName());

        // No content intent is attached here, unlike the found notification.
        final Notification notification = this.newFailedBuilder(peripheralName)
                .setGroup(tag)
                .build();

        // Id 48121 under the identifier tag; removeUnsupportedNotification must cancel with this
        // same pair.
        this.notificationManager.notify(tag, 48121, notification);
    }

    @Override
    public void removeUnsupportedNotification(PhysicalDevice peripheral) {
        Logger2.tag("hub_notifications").debug(
                "[%s] Removing 'unsupported version' notification for the hub %s",
                peripheral.deviceAddress(),
                peripheral.identifier()
        );

        final String tag = HubNotificationManager.unsupportedTag(peripheral.identifier());
        this.notificationManager.cancel(tag, 48121);
    }
}
