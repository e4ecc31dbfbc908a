/*
 * Turns controller events into Android notifications of two kinds. Updated-profile notices use
 * updatedProfileTag with id 34211: onControllerRemoved posts them for Peldevik and BlackPeldevik,
 * onSuggestionCleared for PeldevikBoost, and onControllerAdded cancels them. Voltage-problem
 * notices use errorTag with id 34632: onSuggestionUpdated posts them and onSuggestionRemoved
 * cancels them. Text comes from the controller service's lookups, and each builder throws for an
 * unknown controller. Tap targets are deep-link back stacks that pass through group details when
 * findController yields a group id, via the three intent function classes, and through the
 * peldevik screen otherwise.
 */
package peldevik;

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

import com.gallarex.btbattery.ui.MainActivity;
import com.gallarex.btbattery.ui.peldevik_group_details.PeldevikGroupDetailsArgs;

import controllerargs.ControllerBundle;

import device.PhysicalDeviceType;

import app.navigation.args.DevicesFragmentArgs;

import app.device.mapping.BatteryFormatter;

import util.PendingIntents;


import logging.Logger2;

import app.braromex.PeldevikBoostSettings;
import app.braromex.PeldevikControllerNamedProfile;
import app.braromex.ControllerService;
import app.braromex.FaultCode;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;

import moonrayargs.PeldeVikArgs;
import moonrayargs.ProfileArgs;

import androidx.navigation.NavDeepLinkBuilder;

import res.DestinationResourceIds;
import res.DrawableResourceIds;
import res.GraphResourceIds;
import res.ImageResourceIds;
import app.ids.StringResourceIds;

import java.util.Locale;

public class PeldevikNotifier implements PeldevikListener {
    /**
     * A ContextWrapper around the given context. Strings, builders and deep links all use this
     * wrapper.
     */
    private final Context context;
    /**
     * Looks up controllers, their settings and profile names, and the group id that decides each
     * tap target.
     */
    private final ControllerService controllers;
    private final NotificationManager notificationManager;
    private final Resources resources;
    private final BatteryFormatter compatManager;

    public PeldevikNotifier(NotificationManager notificationManager, ControllerService service,
                           Context context) {
        this.notificationManager = notificationManager;
        this.controllers = service;
        this.context = new ContextWrapper(context);
        this.resources = context.getResources();
        this.compatManager = new BatteryFormatter(this.context);
    }

    /**
     * Cancels the controller's updated-profile notice. The tag and the id 34211 must match the
     * ones used when posting in onControllerRemoved and onSuggestionCleared.
     */
    @Override
    public void onControllerAdded(String controllerName) {
        Logger2.tag("peldevik_notifications").debug("Removing 'updated profile' notification for controller %s",
                controllerName);
        String tag = updatedProfileTag(controllerName);
        this.notificationManager.cancel(tag, 34211);
    }

    /**
     * Cancels the voltage-problem notice with the same errorTag and id 34632 that
     * onSuggestionUpdated posts under.
     */
    @Override
    public void onSuggestionRemoved(String controllerId) {
        Logger2.tag("peldevik_notifications").debug("Removing notification about problem 'Voltage Type' for controller %s", controllerId);
        String tag = errorTag(controllerId);
        this.notificationManager.cancel(tag, 34632);
    }

    /**
     * Posts the updated-profile notice for a Peldevik or BlackPeldevik controller. Posting again
     * with the same tag and id replaces the earlier notice.
     */
    @Override
    public void onControllerRemoved(String controllerName) {
        Logger2.tag("peldevik_notifications").debug("Posting a notification about updated profile for peldevik controller: %s",
                controllerName);
        // NotificationChannel exists only from Android O. The channel is created before every
        // post, so notify never targets a missing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createUpdatedChannel();
        }
        String tag = updatedProfileTag(controllerName);
        // When findController yields a value, it becomes the group id and the tap opens through
        // group details. Otherwise the tap opens through the peldevik screen.
        PendingIntent pendingIntent = (PendingIntent) this.controllers.findController(controllerName)
                .map(new GroupProfileIntentFunction(this, controllerName))
                .orElseGet(() -> profileIntent(controllerName));
        // buildProfileNotification throws for an unknown id or an unsupported type, and then
        // nothing is posted. setGroup(tag) gives each controller its own group.
        NotificationCompat.Builder builderTag = buildProfileNotification(controllerName)
                .setContentIntent(pendingIntent)
                .setGroup(tag);
        Notification notification = builderTag.build();
        this.notificationManager.notify(tag, 34211, notification);
    }

    /**
     * Tapping the body opens MainActivity through buildVoltageProblemIntent. The action button
     * uses the deep link made in buildVoltageNotification.
     */
    @Override
    public void onSuggestionUpdated(String controllerId, FaultCode faultCode) {
        Logger2.tag("peldevik_notifications").debug("Posting a notification about problem voltage type for controller: %s", controllerId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createErrorChannel();
        }
        String tag = errorTag(controllerId);
        PendingIntent voltageIntent = buildVoltageProblemIntent(controllerId, tag);
        NotificationCompat.Builder builder = buildVoltageNotification(controllerId, faultCode);
        Notification notification = builder.setContentIntent(voltageIntent).setGroup(tag).build();
        this.notificationManager.notify(tag, 34632, notification);
    }

    @Override
    public void onSuggestionCleared(String controllerId) {
        Logger2.tag("peldevik_notifications").debug("Posting a notification about updated profile for peldevik boost: %s",
                controllerId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createUpdatedChannel();
        }
        // Boost notices share the updated-profile tag and id with Peldevik notices, so one
        // onControllerAdded call withdraws either kind.
        String tag = updatedProfileTag(controllerId);
        // Tap target with a group id: devices, group details, controller screen. Without one:
        // devices, peldevik screen, controller screen.
        PendingIntent pendingIntent = (PendingIntent) this.controllers.findController(controllerId)
                .map(new BoostIntentFunction(this, controllerId))
                .orElseGet(() -> boostControllerIntent(controllerId));
        NotificationCompat.Builder builderTag = buildProfileNotification(controllerId)
                .setContentIntent(pendingIntent)
                .setGroup(tag);
        Notification notification = builderTag.build();
        this.notificationManager.notify(tag, 34211, notification);
    }

    /**
     * Throws IllegalArgumentException for an id unknown to the service, and IllegalStateException
     * for any type other than Peldevik, BlackPeldevik or PeldevikBoost. The profile name falls back
     * to the unknownProfile string when no profile's unique id matches.
     */
    private NotificationCompat.Builder buildProfileNotification(String controllerId) {
        PeldevikController controller = (PeldevikController) this.controllers.findNamedKey(controllerId)
                .orElseThrow(() -> unknownControllerError(controllerId));
        String profileId;
        // The profile id comes from settings for each type: tryGet for Peldevik and BlackPeldevik,
        // findFirstMatch for boost. Missing settings throw RuntimeException.
        switch (controller.getPhysicalDevice().type()) {
            case Peldevik:
            case BlackPeldevik:
                PeldevikControllerSettings settings = (PeldevikControllerSettings) this.controllers.tryGet(controllerId)
                        .orElseThrow(PeldevikNotifier::missingSettingsError);
                profileId = settings.getControllerProfileId();
                break;
            case PeldevikBoost:
                PeldevikBoostSettings settings2 = (PeldevikBoostSettings) this.controllers.findFirstMatch(controllerId)
                        .orElseThrow(PeldevikNotifier::missingBoostSettingsError);
                profileId = settings2.getControllerProfileId();
                break;
            default:
                PhysicalDeviceType type = controller.getPhysicalDevice().type();
                throw new IllegalStateException("Unsupported type: " + type);
        }
        String contentTitle = this.context.getString(
                StringResourceIds.updatedProfileTitle,
                controller.getDisplayName());
        // profileId is assigned inside the switch, so it is not effectively final, and the lambda
        // below needs this final copy.
        String profileId2 = profileId;
        // The first named profile whose unique id equals profileId supplies the name through
        // ProfileNameMapper. A null profileId matches nothing, and orElse builds the fallback
        // string even when a match exists.
        Object profileName = this.controllers.listNames().stream()
                .filter(controllerProfile -> matchesController(profileId2, (PeldevikControllerNamedProfile) controllerProfile))
                .map(new ProfileNameMapper())
                .findFirst()
                .orElse(this.context.getString(
                        StringResourceIds.unknownProfile));
        String contentText = this.context.getString(
                StringResourceIds.updatedProfileText,
                profileName);
        return buildProfileBuilder(contentTitle, contentText);
    }

    /**
     * Shared by both updated-profile posters, and its channel id must equal the one in
     * createUpdatedChannel. autoCancel dismisses the notice on tap, and onlyAlertOnce keeps a
     * repost under the same tag and id from alerting again.
     */
    private NotificationCompat.Builder buildProfileBuilder(String contentTitle, String contentText) {
        return new NotificationCompat.Builder(this.context, "peldevikUpdatedProfileChannel")
                .setPriority(1)
                .setSmallIcon(DrawableResourceIds.notificationIcon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(
                                this.context.getResources(), ImageResourceIds.notificationLargeIcon))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
    }

    private String updatedProfileTag(String controllerName) {
        // Locale.ROOT keeps the tag independent of the device locale, so a post and its later
        // cancel produce the same string. Example: id "A" gives
        // "peldevik.updated_profile.notification-A".
        return String.format(
                Locale.ROOT,
                "peldevik.updated_profile.notification-%s",
                controllerName);
    }

    /**
     * For a channel that already exists, Android keeps the user's importance setting, so calling
     * this again is harmless.
     */
    private void createUpdatedChannel() {
        NotificationChannel channel = new NotificationChannel(
                "peldevikUpdatedProfileChannel",
                this.resources.getString(StringResourceIds.updatedProfileChannelName),
                NotificationManager.IMPORTANCE_HIGH);
        this.notificationManager.createNotificationChannel(channel);
    }

    /**
     * Gives each controller's intent its own data, so PendingIntents for different controllers are
     * not treated as equal. Uri.encode escapes the id. Example: id "A" and hash 7 give
     * "peldevik_error_voltage_type:level-A-7".
     */
    private static Uri buildVoltageUri(String controllerId, int hashCode) {
        return Uri.parse(
                String.format(
                        Locale.ROOT,
                        "peldevik_error_voltage_type:level-%s-%d",
                        Uri.encode(controllerId), hashCode));
    }

    /**
     * Throws IllegalArgumentException for an unknown id. BatteryLow and BatteryOver map to their
     * own strings, and any other fault code leaves an empty string in the body.
     */
    private NotificationCompat.Builder buildVoltageNotification(String controllerId, FaultCode faultCode) {
        PeldevikController controller = (PeldevikController) this.controllers.findNamedKey(controllerId)
                .orElseThrow(() -> unknownControllerError2(controllerId));
        String contentTitle = this.context.getString(
                StringResourceIds.controllerErrorTitle,
                controller.getDisplayName());
        String faultText;
        if (faultCode == FaultCode.BatteryLow) {
            faultText = this.context.getString(StringResourceIds.batteryLow);
        } else if (faultCode != FaultCode.BatteryOver) {
            faultText = "";
        } else {
            faultText = this.context.getString(StringResourceIds.batteryOver);
        }
        String contentText = this.context.getString(
                StringResourceIds.controllerErrorText,
                faultText);
        // The action opens through group details when findController yields a group id. Otherwise
        // it opens through the peldevik screen.
        PendingIntent pendingIntent = (PendingIntent) this.controllers.findController(controllerId)
                .map(new VoltageIntentFunction(this, controllerId))
                .orElseGet(() -> controllerIntent(controllerId));
        // The action has no icon, and its label is upper-cased in the default locale.
        return buildErrorBuilder(contentTitle, contentText)
                .addAction(new NotificationCompat.Action.Builder(
                        null,
                        this.resources.getString(StringResourceIds.controllerErrorAction).toUpperCase(),
                        pendingIntent)
                        .setSemanticAction(6)
                        .build());
    }

    private static IllegalArgumentException unknownControllerError(String controllerId) {
        return new IllegalArgumentException("Unknown controller: " + controllerId);
    }

    private static RuntimeException missingSettingsError() {
        return new RuntimeException("Controller without settings");
    }

    private static RuntimeException missingBoostSettingsError() {
        return new RuntimeException("Controller without settings");
    }

    /**
     * getUniqueId must be non-null, or this throws NullPointerException.
     */
    private static boolean matchesController(String id, PeldevikControllerNamedProfile profile) {
        return profile.getUniqueId().equals(id);
    }

    /**
     * controllerIntent and boostControllerIntent build the same stack without a group, ending at
     * the controller screen.
     */
    private PendingIntent controllerIntent(String controllerId) {
        return buildControllerIntent(controllerId);
    }

    private static IllegalArgumentException unknownControllerError2(String controllerId) {
        return new IllegalArgumentException("Unknown controller: " + controllerId);
    }

    /**
     * The private helpers take (controllerId, groupId) and the builders take (groupId,
     * controllerId). The order is swapped here.
     */
    private PendingIntent voltageIntent(String controllerId, String groupId) {
        return buildErrorIntent(groupId, controllerId);
    }

    private PendingIntent boostIntent(String controllerId, String groupId) {
        return buildErrorIntent(groupId, controllerId);
    }

    private PendingIntent boostControllerIntent(String controllerId) {
        return buildControllerIntent(controllerId);
    }

    private PendingIntent groupIntent(String controllerId, String groupId) {
        return buildGroupProfileIntent(groupId, controllerId);
    }

    private PendingIntent profileIntent(String controllerId) {
        return buildProfileIntent(controllerId);
    }

    // Entry points for the intent function classes
    public static PendingIntent createBoostIntent(PeldevikNotifier notifier, String controllerId, String groupId) {
        // BoostIntentFunction arrives here, and the stack runs through group details to the
        // controller screen.
        return notifier.boostIntent(controllerId, groupId);
    }

    public static PendingIntent createGroupIntent(PeldevikNotifier notifier, String controllerId, String groupId) {
        // GroupProfileIntentFunction arrives here, and the stack runs through group details to the
        // profile screen.
        return notifier.groupIntent(controllerId, groupId);
    }

    public static PendingIntent createVoltageIntent(PeldevikNotifier notifier, String controllerId, String groupId) {
        // VoltageIntentFunction arrives here and shares buildErrorIntent with the boost path.
        return notifier.voltageIntent(controllerId, groupId);
    }

    private PendingIntent buildControllerIntent(String controllerId) {
        // Back stack is the devices list for the active workspace profile, then the peldevik
        // screen, then the controller screen.
        return newControllerBuilder(controllerId)
                .addDestination(
                        DestinationResourceIds.controllerDestination,
                        new ControllerBundle.Builder(controllerId)
                                .setFlag(true)
                                .build()
                                .toBundle())
                .createPendingIntent();
    }

    /**
     * Same last screen as buildControllerIntent, but the middle screen is group details for
     * groupId instead of the peldevik screen.
     */
    private PendingIntent buildErrorIntent(String groupId, String controllerId) {
        return newGroupBuilder(groupId)
                .addDestination(
                        DestinationResourceIds.controllerDestination,
                        new ControllerBundle.Builder(controllerId)
                                .setFlag(true)
                                .build()
                                .toBundle())
                .createPendingIntent();
    }

    /**
     * Unlike buildProfileBuilder, this sets no auto-cancel. Tapping the body leaves the notice
     * until onSuggestionRemoved cancels it or the user dismisses it.
     */
    private NotificationCompat.Builder buildErrorBuilder(String contentTitle, String contentText) {
        return new NotificationCompat.Builder(this.context, "peldevikErrorChannel")
                .setPriority(1)
                .setSmallIcon(DrawableResourceIds.notificationIcon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(
                                this.context.getResources(), ImageResourceIds.notificationLargeIcon))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setOnlyAlertOnce(true);
    }

    /**
     * Differs from updatedProfileTag, so one controller can show both kinds of notice at once.
     * Example: "A" gives "peldevik.controller_error.notification-A".
     */
    private String errorTag(String controllerId) {
        return String.format(
                Locale.ROOT,
                "peldevik.controller_error.notification-%s",
                controllerId);
    }

    private PendingIntent buildVoltageProblemIntent(String controllerId, String tag) {
        // The tag's hash serves both as the PendingIntent request code and as part of the data
        // URI, so each controller gets its own PendingIntent.
        int hashCode = tag.hashCode();

        Intent intent = MainActivity.createIntent(this.context);
        // NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP with
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(buildVoltageUri(controllerId, hashCode));
        return PendingIntents.getActivityPendingIntent(
                this.context, hashCode, intent, 201326592);
    }

    private void createErrorChannel() {
        NotificationChannel channel = new NotificationChannel(
                "peldevikErrorChannel",
                this.resources.getString(
                        StringResourceIds.controllerErrorChannelName),
                NotificationManager.IMPORTANCE_HIGH);
        this.notificationManager.createNotificationChannel(channel);
    }

    /**
     * Base stack when there is no group. setDestination starts it at the devices list and each
     * addDestination appends a screen, so callers add the final screen.
     */
    private NavDeepLinkBuilder newControllerBuilder(String controllerId) {
        return new NavDeepLinkBuilder(this.context)
                .setComponentName(MainActivity.class)
                .setGraph(GraphResourceIds.mainGraph)
                .setDestination(DestinationResourceIds.devicesDestination,
                        new DevicesFragmentArgs.Builder()
                                .setUseActiveWorkspaceProfile(true)
                                .build()
                                .toBundle())
                .addDestination(
                        DestinationResourceIds.peldevikDestination,
                        new PeldeVikArgs.Builder(controllerId).build().toBundle());
    }

    /**
     * Back stack is the devices list, then the peldevik screen, then the profile screen.
     */
    private PendingIntent buildProfileIntent(String controllerId) {
        return newControllerBuilder(controllerId)
                .addDestination(
                        DestinationResourceIds.profileDestination,
                        new ProfileArgs.Builder(controllerId)
                                .setFlag(true)
                                .build()
                                .toBundle())
                .createPendingIntent();
    }

    /**
     * Base stack when a group id is known: the devices list, then group details for that group.
     */
    private NavDeepLinkBuilder newGroupBuilder(String groupId) {
        return new NavDeepLinkBuilder(this.context)
                .setComponentName(MainActivity.class)
                .setGraph(GraphResourceIds.mainGraph)
                .setDestination(
                        DestinationResourceIds.devicesDestination,
                        new DevicesFragmentArgs.Builder().setUseActiveWorkspaceProfile(true).build().toBundle())
                .addDestination(
                        DestinationResourceIds.groupDetailsDestination,
                        new PeldevikGroupDetailsArgs.Builder(groupId).build().toBundle());
    }

    /**
     * The group-based counterpart of buildProfileIntent, ending at the profile screen for the
     * controller.
     */
    private PendingIntent buildGroupProfileIntent(String groupId, String controllerId) {
        return newGroupBuilder(groupId)
                .addDestination(
                        DestinationResourceIds.profileDestination,
                        new ProfileArgs.Builder(controllerId)
                                .setFlag(true)
                                .build()
                                .toBundle())
                .createPendingIntent();
    }
}
