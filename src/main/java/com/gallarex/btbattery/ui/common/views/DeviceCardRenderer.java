/*
 * Fills four card layouts (Adaptive, Maxi, Midi, Mini) from one DeviceEntity, which is either a
 * group of batteries or a single battery. Each public bind method runs the same steps in order:
 * title, connectivity icons, the charge drawable or the calibration view, a status area chosen by
 * precedence, the hub area and the footer. The private helpers share the connectivity and
 * charge-state logic, and the Lottie view does double duty as a group icon or as a spare indicator
 * slot. No state is kept between calls except the wrapped Context, which is used for string
 * lookups and theme colors.
 */
package com.gallarex.btbattery.ui.common.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.airbnb.lottie.LottieAnimationView;

import app.image.ConnectivityAnimations;
import app.battery2.CircuitType;
import collections.ListUtils;
import app.battery.ConnectionState;
import app.fenvivio.BatteryEntity;
import app.fenvivio.DeviceEntity;
import mapping.MapEntries;
import resources.ColorResourceIds;
import resources.DrawableResourceIds;
import app.ids.StringResourceIds;
import app.ids.StyleIds;
import app.device4.ServiceLevel;
import app.reflect.SignalStrength;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class DeviceCardRenderer {
    /**
     * Used only to read resources and the theme. It is never used to inflate or hold views.
     */
    private final Context context;

    public DeviceCardRenderer(Context context) {
        this.context = new ContextWrapper(context);
    }

    /**
     * Resolves the themeTextColor attribute with references followed, so tv.data ends up holding
     * the final ARGB value rather than a resource id. The returned int is used directly as a text
     * color.
     */
    private static int resolveThemeColor(Context ctx) {
        TypedValue tv = new TypedValue();
        ctx.getTheme().resolveAttribute(StyleIds.themeTextColor, tv, true);
        return tv.data;
    }

    private static void hideImageView(ImageView imageView) {
        imageView.setVisibility(View.GONE);
    }

    /**
     * Renders a single battery. Every signal bar is hidden and only the Lottie view shows
     * connectivity, using the battery's own status and signal strength. The bars are cleared first
     * because a card last bound to a group may still show per-battery icons in them.
     */
    private void bindBatteryAnimation(DeviceEntity device, List<ImageView> signalIndicators, LottieAnimationView lottieView) {
        BatteryEntity battery = device.getBattery();

        for (ImageView v : signalIndicators) {
            hideImageView(v);
        }

        lottieView.setVisibility(View.VISIBLE);
        ConnectivityAnimations.applyConnectivityIcon(
                battery.getConnectivityStatus(),
                battery.getSignalStrength(),
                lottieView
        );
    }

    /**
     * Only the BLE and network states count as connected. Every other state, NoConnection and
     * Unknown included, is filtered out of the group indicator list.
     */
    private static boolean isConnected(BatteryEntity b) {
        return b.getConnectivityStatus() == ConnectionState.ConnectedToBle
                || b.getConnectivityStatus() == ConnectionState.ConnectedToNetwork;
    }

    /**
     * Pairs a list position with its battery so that bindIndexedEntry can find the indicator at
     * the same position.
     */
    private static Map.Entry<Integer, BatteryEntity> indexedEntry(List<BatteryEntity> batteries, int i) {
        return MapEntries.entry(i, batteries.get(i));
    }

    /**
     * The entry's key is both the battery's rank among the connected batteries and the slot in the
     * indicator pool. The key must be below indicators.size(); bindConnectionAnimations ensures
     * this with its limit.
     */
    private void bindIndexedEntry(ArrayList<ImageView> indicators, Map.Entry<Integer, BatteryEntity> indexed) {
        int index = indexed.getKey();
        BatteryEntity device = indexed.getValue();
        ImageView indicator = indicators.get(index);
        bindConnectionIcon(device.getConnectivityStatus(), device.getSignalStrength(), indicator);
    }

    /**
     * Renders a group. A known group state puts the group animation in the Lottie view. An Unknown
     * state appends the Lottie view as one more slot at the end of the indicator pool. Connected
     * batteries fill the slots in list order and any slot left over is hidden. Example: 3 bars,
     * Unknown state, 5 batteries of which 2 are connected gives a pool of 4; bars 0 and 1 get
     * icons, and bar 2 and the Lottie view are hidden.
     */
    private void bindConnectionAnimations(
            ConnectionState connectionState,
            DeviceEntity device,
            List<ImageView> signalIndicators,
            LottieAnimationView lottieView
    ) {
        // The Lottie view may be added to this list below, so the pool is kept as its own list
        // separate from the signalIndicators argument.
        ArrayList<ImageView> remainingIndicators = ListUtils.newArrayList(signalIndicators);

        // Bind group icon
        if (connectionState != ConnectionState.Unknown) {
            lottieView.setVisibility(View.VISIBLE);
            ConnectivityAnimations.applyGroupIcon(connectionState, lottieView);
        } else {
            // If Unknown, move group icon to fallback pool
            remainingIndicators.add(lottieView);
        }

        // The limit to the pool size means there are never more batteries than slots, so
        // indicators.get(index) in bindIndexedEntry cannot run past the end. Any connected
        // batteries beyond the pool size are dropped.
        List<BatteryEntity> connectedDevices = device.getBatteries()
                .stream()
                .filter(DeviceCardRenderer::isConnected)
                .limit(remainingIndicators.size())
                .collect(Collectors.toList());

        // Pair each connected battery with the indicator at the same position
        IntStream.range(0, connectedDevices.size())
                .mapToObj(i -> indexedEntry(connectedDevices, i))
                .collect(Collectors.toList())
                .forEach(indexed -> this.bindIndexedEntry(remainingIndicators, indexed));

        // Skips the slots already filled and hides the rest. This includes the Lottie view when
        // the state is Unknown and fewer connected batteries than pool slots exist.
        remainingIndicators
                .stream()
                .skip(connectedDevices.size())
                .forEach(DeviceCardRenderer::hideImageView);
    }

    /**
     * Shows the view, then chooses the icon: BLE and NoConnection use the signal-strength icon,
     * and a network connection uses a fixed network drawable. Any other state throws. From
     * bindConnectionAnimations only the two connected states ever reach this method.
     */
    private void bindConnectionIcon(ConnectionState connection, SignalStrength signal, ImageView imageId) {
        imageId.setVisibility(View.VISIBLE);

        final int iconResId;

        switch (connection) {
            case ConnectedToBle:
            case NoConnection:
                iconResId = ConnectivityAnimations.signalIconRes(signal);
                break;
            case ConnectedToNetwork:
                iconResId = DrawableResourceIds.networkConnected;
                break;
            default:
                throw new IllegalStateException("Unexpected status: " + connection);
        }

        imageId.setImageResource(iconResId);
    }

    /**
     * Both views may be null, and each write is guarded so a caller can bind only the text, as
     * bindMidiCard does. StandBy sets its text, hides the image and returns before the drawable
     * step. Charging and Discharging each choose a drawable and a text, then show the image. Any
     * other charging state throws IndexOutOfBoundsException.
     */
    private void bindChargeState(DeviceEntity device, ImageView imageId, TextView textId) {
        final int resId;

        switch (device.getChargingState()) {
            case StandBy:
                if (textId != null) {
                    textId.setText(StringResourceIds.standBy);
                }

                if (imageId != null) {
                    imageId.setVisibility(View.GONE);
                }
                return;
            case Charging:
                resId = DrawableResourceIds.charging;
                if (textId != null) {
                    textId.setText(StringResourceIds.charging);
                }
                break;
            case Discharging:
                resId = DrawableResourceIds.discharging;
                if (textId != null) {
                    textId.setText(StringResourceIds.discharging);
                }
                break;
            default:
                throw new IndexOutOfBoundsException("Missed value: " + device.getChargingState());
        }

        // Reached only for Charging or Discharging, so resId is always assigned here.
        if (imageId != null) {
            imageId.setImageResource(resId);
            imageId.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drawable levels run from 0 to 10000, so a percentage is scaled by 100. For example, 42%
     * becomes level 4200 and 100% becomes 10000, which is full.
     */
    private static void setDrawableLevel(Drawable drawable, int percentage) {
        drawable.setLevel(percentage * 100);
    }

    /**
     * Binds the largest layout. Besides the shared steps, it colors the detail and last-seen
     * texts, shows current, temperature, remaining time and used capacity, and uses connectionIcon
     * for both warnings and charge state. The three status branches each set the icon tint and the
     * drawable color filter, so a card reused from another state does not keep an earlier tint.
     */
    public void bindAdaptiveCard(
            AdaptiveDeviceCardView cardView,
            DeviceEntity group,
            boolean isMultiplexerSupported
    ) {
        // A group with a non-empty name shows that name, and a single battery shows its display
        // name. A group with an empty name gets a single space, so the title text is replaced
        // instead of keeping an earlier card's value.
        if (group.isGroup() && !group.getGroup().getName().isEmpty()) {
            cardView.titleView.setText(group.getGroup().getName());
        } else if (!group.isGroup()) {
            cardView.titleView.setText(group.getBattery().getDisplayName());
        } else {
            cardView.titleView.setText(" ");
        }

        // Groups show a serial or parallel circuit image. Any circuit type other than Serial gets
        // the parallel image. Notification visibility comes from the group's own flag.
        if (group.isGroup()) {
            bindConnectionAnimations(group.getGroup().getConnectivityStatus(), group, cardView.signalBars, cardView.animationView);
            cardView.primaryImage.setVisibility(View.VISIBLE);
            cardView.primaryImage.setImageResource(group.getGroup().getCircuitType() == CircuitType.Serial ? DrawableResourceIds.serialGroup : DrawableResourceIds.parallelGroup);

            if (group.getGroup().isStatusNotificationEnabled()) {
                cardView.statusImage.setVisibility(View.VISIBLE);
            } else {
                cardView.statusImage.setVisibility(View.GONE);
            }
        } else {
            // A single battery clears primaryImage as well as hiding it, so no circuit image from
            // an earlier group binding stays in the view.
            bindBatteryAnimation(group, cardView.signalBars, cardView.animationView);
            cardView.primaryImage.setVisibility(View.GONE);
            cardView.primaryImage.setImageDrawable(null);

            if (group.getBattery().isStatusNotificationEnabled()) {
                cardView.statusImage.setVisibility(View.VISIBLE);
            } else {
                cardView.statusImage.setVisibility(View.GONE);
            }
        }

        final boolean isCalibrating = group.isCalibrating();

        // While calibrating, the subtitle shows voltage, and the secondary drawable is forced to
        // level 10000 and used as the divider background. Otherwise the subtitle shows the state
        // of charge through the percent format, and the icon drawable's level follows that charge
        // (for example 75 becomes 7500).
        if (group.isCalibrating()) {
            cardView.subtitleView.setText(group.getVoltageFormatted());
            cardView.signalIcon.setVisibility(View.VISIBLE);
            cardView.rssiText.setVisibility(View.VISIBLE);
            setDrawableLevel(cardView.secondaryDrawable, 100);
            cardView.dividerView.setBackground(cardView.secondaryDrawable);
            cardView.menuIcon.setVisibility(View.VISIBLE);
            cardView.actionIcon.setVisibility(View.VISIBLE);
        } else {
            cardView.subtitleView.setText(this.context.getResources().getString(StringResourceIds.percentFormat, group.getStateOfCharge()));
            cardView.signalIcon.setVisibility(View.GONE);
            cardView.rssiText.setVisibility(View.GONE);

            setDrawableLevel(cardView.iconDrawable, group.getStateOfCharge());
            cardView.dividerView.setBackground(cardView.iconDrawable);
            cardView.menuIcon.setVisibility(View.GONE);
            cardView.actionIcon.setVisibility(View.GONE);
        }

        final int themeColor = resolveThemeColor(this.context);

        // Detail and last-seen texts both switch to selectedColor during calibration and use the
        // theme text color otherwise.
        final int detailColor = isCalibrating ? cardView.selectedColor : themeColor;
        cardView.detailText.setTextColor(detailColor);
        final int lastSeenColor = isCalibrating ? cardView.selectedColor : themeColor;
        cardView.lastSeenText.setTextColor(lastSeenColor);
        cardView.nameText.setText(group.getCurrentFormatted());

        // lockIcon gets its image from the temperature level's label resource.
        cardView.lockIcon.setImageResource(group.getTemperatureLevel().getLabelRes());

        cardView.modelText.setText(group.getTemperatureFormatted());
        cardView.lastSeenText.setText(group.getTimeRemaining());
        cardView.detailText.setText(group.getUsedCapacity());

        // Status precedence applies only when isMultiplexerSupported is true. Blocked comes first,
        // then isBeldaDorOptionRequired or Unsupported, and otherwise the normal charge state.
        // With support off, the charge state always shows, whatever the service level.
        if (isMultiplexerSupported && group.getTemperatureState() == ServiceLevel.Blocked) {
            cardView.connectionIcon.setVisibility(View.VISIBLE);
            // A null tint list lets the warning drawable show its own colors. The normal branch
            // sets the statusIconTint list again.
            ImageViewCompat.setImageTintList(cardView.connectionIcon, null);
            cardView.connectionIcon.setImageResource(DrawableResourceIds.blocked);
            cardView.batteryLevelText.setText(this.context.getResources().getString(StringResourceIds.actionRequired));
            cardView.batteryLevelText.setTextColor(cardView.errorColor);
            cardView.iconDrawable.setColorFilter(cardView.accentColor, PorterDuff.Mode.SRC_IN);
        } else if (isMultiplexerSupported && (group.isBeldaDorOptionRequired() || group.getTemperatureState() == ServiceLevel.Unsupported)) {
            cardView.connectionIcon.setVisibility(View.VISIBLE);
            ImageViewCompat.setImageTintList(cardView.connectionIcon, null);

            // Unsupported takes priority over the reboot icon. When both conditions hold, the
            // unsupported image is shown.
            if (group.getTemperatureState() == ServiceLevel.Unsupported) {
                cardView.connectionIcon.setImageResource(DrawableResourceIds.unsupported);
            } else {
                cardView.connectionIcon.setImageResource(DrawableResourceIds.rebootRequired);
            }

            cardView.batteryLevelText.setText(this.context.getResources().getString(StringResourceIds.actionRequired));
            cardView.batteryLevelText.setTextColor(cardView.accentColor);
            cardView.iconDrawable.setColorFilter(cardView.accentColor, PorterDuff.Mode.SRC_IN);
        } else {
            // The charge state writes connectionIcon and batteryLevelText. Then the color filter
            // set by either warning branch is cleared from the icon drawable.
            bindChargeState(group, cardView.connectionIcon, cardView.batteryLevelText);
            cardView.batteryLevelText.setTextColor(cardView.warningColor);
            ColorStateList tintSet = ContextCompat.getColorStateList(cardView.connectionIcon.getContext(), ColorResourceIds.statusIconTint);
            ImageViewCompat.setImageTintList(cardView.connectionIcon, tintSet);
            DrawableCompat.clearColorFilter(cardView.iconDrawable);
        }

        // The footer is shown only when a short last-time string exists, and is hidden when it is
        // null.
        if (group.getFormattedShortLastTime() != null) {
            cardView.footerText.setVisibility(View.VISIBLE);
            cardView.footerText.setText(group.getFormattedShortLastTime());
        } else {
            cardView.footerText.setVisibility(View.GONE);
        }

        // The hub area is shown only for a multiplexer. Its animation reads hub status and signal
        // strength from getBattery().
        if (group.isMultiplexer()) {
            cardView.contentContainer.setVisibility(View.VISIBLE);
            ConnectivityAnimations.applyHubIcon(
                    group.getBattery().getHubConnectivityStatus(),
                    group.getBattery().getHubSignalStrength(),
                    cardView.loadingAnimation
            );
        } else {
            cardView.contentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the Maxi layout. It shares the title, connectivity and calibration steps with the
     * Adaptive card, but puts warnings into secondaryImage instead of connectionIcon. Text colors
     * and icon tint lists are not changed here.
     */
    public void bindMaxiCard(
            MaxiDeviceCardView cardView,
            DeviceEntity group,
            boolean isMultiplexerSupported
    ) {
        // The same title rules as the Adaptive card: the group name, the battery name, or a single
        // space for a group with an empty name.
        if (group.isGroup() && !group.getGroup().getName().isEmpty()) {
            cardView.titleView.setText(group.getGroup().getName());
        } else if (!group.isGroup()) {
            cardView.titleView.setText(group.getBattery().getDisplayName());
        } else {
            cardView.titleView.setText(" ");
        }

        if (group.isGroup()) {
            bindConnectionAnimations(group.getGroup().getConnectivityStatus(), group, cardView.signalBars, cardView.animationView);
            cardView.primaryImage.setVisibility(View.VISIBLE);
            cardView.primaryImage.setImageResource(group.getGroup().getCircuitType() == CircuitType.Serial ? DrawableResourceIds.serialGroup : DrawableResourceIds.parallelGroup);

            if (group.getGroup().isStatusNotificationEnabled()) {
                cardView.statusImage.setVisibility(View.VISIBLE);
            } else {
                cardView.statusImage.setVisibility(View.GONE);
            }
        } else {
            // A single battery hides all bars and shows only the Lottie view, then clears the
            // circuit image.
            bindBatteryAnimation(group, cardView.signalBars, cardView.animationView);
            cardView.primaryImage.setVisibility(View.GONE);
            cardView.primaryImage.setImageDrawable(null);

            if (group.getBattery().isStatusNotificationEnabled()) {
                cardView.statusImage.setVisibility(View.VISIBLE);
            } else {
                cardView.statusImage.setVisibility(View.GONE);
            }
        }

        // Calibration shows voltage and a full secondary drawable, level 10000, plus the signal
        // and RSSI views. Otherwise the icon drawable's level tracks the state of charge.
        if (group.isCalibrating()) {
            cardView.subtitleView.setText(group.getVoltageFormatted());
            setDrawableLevel(cardView.secondaryDrawable, 100);
            cardView.dividerView.setBackground(cardView.secondaryDrawable);
            cardView.signalIcon.setVisibility(View.VISIBLE);
            cardView.rssiText.setVisibility(View.VISIBLE);
        } else {
            cardView.subtitleView.setText(this.context.getResources().getString(StringResourceIds.percentFormat, group.getStateOfCharge()));
            setDrawableLevel(cardView.iconDrawable, group.getStateOfCharge());
            cardView.dividerView.setBackground(cardView.iconDrawable);
            cardView.signalIcon.setVisibility(View.GONE);
            cardView.rssiText.setVisibility(View.GONE);
        }

        // Both warning branches clear connectionIcon and hide nameText, so no charge icon or
        // current text from an earlier binding stays visible next to the warning.
        if (isMultiplexerSupported && group.getTemperatureState() == ServiceLevel.Blocked) {
            cardView.secondaryImage.setImageResource(DrawableResourceIds.blocked);
            cardView.batteryLevelText.setText(this.context.getResources().getString(StringResourceIds.actionRequired));
            cardView.connectionIcon.setImageDrawable(null);
            cardView.nameText.setVisibility(View.GONE);
            cardView.batteryLevelText.setTextColor(cardView.errorColor);
            cardView.iconDrawable.setColorFilter(cardView.accentColor, PorterDuff.Mode.SRC_IN);
        } else if (isMultiplexerSupported && (group.isBeldaDorOptionRequired() || group.getTemperatureState() == ServiceLevel.Unsupported)) {
            // When both Unsupported and the isBeldaDorOptionRequired flag hold, the unsupported
            // image wins over the reboot image.
            if (group.getTemperatureState() == ServiceLevel.Unsupported) {
                cardView.secondaryImage.setImageResource(DrawableResourceIds.unsupported);
            } else {
                cardView.secondaryImage.setImageResource(DrawableResourceIds.rebootRequired);
            }

            cardView.batteryLevelText.setText(this.context.getResources().getString(StringResourceIds.actionRequired));
            cardView.connectionIcon.setImageDrawable(null);
            cardView.nameText.setVisibility(View.GONE);
            cardView.batteryLevelText.setTextColor(cardView.accentColor);
            cardView.iconDrawable.setColorFilter(cardView.accentColor, PorterDuff.Mode.SRC_IN);
        } else {
            // In the normal state nameText is made visible again, since a warning branch may have
            // hidden it. bindChargeState then fills connectionIcon and the label.
            cardView.secondaryImage.setImageResource(DrawableResourceIds.batteryStatus);
            cardView.nameText.setText(group.getCurrentFormatted());
            cardView.nameText.setVisibility(View.VISIBLE);
            bindChargeState(group, cardView.connectionIcon, cardView.batteryLevelText);
            cardView.batteryLevelText.setTextColor(cardView.warningColor);
            DrawableCompat.clearColorFilter(cardView.iconDrawable);
        }

        // As on the Adaptive card, lockIcon shows the temperature level label and modelText shows
        // the formatted temperature.
        cardView.lockIcon.setImageResource(group.getTemperatureLevel().getLabelRes());

        cardView.modelText.setText(group.getTemperatureFormatted());

        // The hub animation reads from getBattery() and shows only when the device is a
        // multiplexer.
        if (group.isMultiplexer()) {
            cardView.contentContainer.setVisibility(View.VISIBLE);
            ConnectivityAnimations.applyHubIcon(
                    group.getBattery().getHubConnectivityStatus(),
                    group.getBattery().getHubSignalStrength(),
                    cardView.loadingAnimation
            );
        } else {
            cardView.contentContainer.setVisibility(View.GONE);
        }

        if (group.getFormattedShortLastTime() != null) {
            cardView.footerText.setVisibility(View.VISIBLE);
            cardView.footerText.setText(group.getFormattedShortLastTime());
        } else {
            cardView.footerText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the Midi layout. Warnings go into secondaryImage, and the charge state is text only
     * because a null image is passed. connectionIcon always shows the temperature level label.
     */
    public void bindMidiCard(
            MidiDeviceCardView cardView,
            DeviceEntity group,
            boolean isMultiplexerSupported
    ) {
        if (group.isGroup() && !group.getGroup().getName().isEmpty()) {
            cardView.titleView.setText(group.getGroup().getName());
        } else if (!group.isGroup()) {
            cardView.titleView.setText(group.getBattery().getDisplayName());
        } else {
            cardView.titleView.setText(" ");
        }

        // The group path fills the bars and the Lottie view from the group's batteries. The
        // single-battery path hides the bars and clears the circuit image.
        if (group.isGroup()) {
            bindConnectionAnimations(group.getGroup().getConnectivityStatus(), group, cardView.signalBars, cardView.animationView);
            cardView.primaryImage.setVisibility(View.VISIBLE);
            cardView.primaryImage.setImageResource(group.getGroup().getCircuitType() == CircuitType.Serial ? DrawableResourceIds.serialGroup : DrawableResourceIds.parallelGroup);

            if (group.getGroup().isStatusNotificationEnabled()) {
                cardView.statusImage.setVisibility(View.VISIBLE);
            } else {
                cardView.statusImage.setVisibility(View.GONE);
            }
        } else {
            bindBatteryAnimation(group, cardView.signalBars, cardView.animationView);
            cardView.primaryImage.setVisibility(View.GONE);
            cardView.primaryImage.setImageDrawable(null);

            if (group.getBattery().isStatusNotificationEnabled()) {
                cardView.statusImage.setVisibility(View.VISIBLE);
            } else {
                cardView.statusImage.setVisibility(View.GONE);
            }
        }

        // Only signalIcon is toggled by calibration on this layout, and there is no RSSI text. The
        // drawable level follows the same rule as on the other cards.
        if (group.isCalibrating()) {
            cardView.subtitleView.setText(group.getVoltageFormatted());
            setDrawableLevel(cardView.secondaryDrawable, 100);
            cardView.dividerView.setBackground(cardView.secondaryDrawable);
            cardView.signalIcon.setVisibility(View.VISIBLE);
        } else {
            cardView.subtitleView.setText(this.context.getResources().getString(StringResourceIds.percentFormat, group.getStateOfCharge()));
            setDrawableLevel(cardView.iconDrawable, group.getStateOfCharge());
            cardView.dividerView.setBackground(cardView.iconDrawable);
            cardView.signalIcon.setVisibility(View.GONE);
        }

        // Warnings hide nameText and tint the icon drawable with accentColor. The Blocked label
        // uses errorColor and the other warning uses accentColor.
        if (isMultiplexerSupported && group.getTemperatureState() == ServiceLevel.Blocked) {
            cardView.secondaryImage.setImageResource(DrawableResourceIds.blocked);
            cardView.batteryLevelText.setText(this.context.getResources().getString(StringResourceIds.actionRequired));
            cardView.batteryLevelText.setTextColor(cardView.errorColor);
            cardView.nameText.setVisibility(View.GONE);
            cardView.iconDrawable.setColorFilter(cardView.accentColor, PorterDuff.Mode.SRC_IN);
        } else if (isMultiplexerSupported && (group.isBeldaDorOptionRequired() || group.getTemperatureState() == ServiceLevel.Unsupported)) {
            if (group.getTemperatureState() == ServiceLevel.Unsupported) {
                cardView.secondaryImage.setImageResource(DrawableResourceIds.unsupported);
            } else {
                cardView.secondaryImage.setImageResource(DrawableResourceIds.rebootRequired);
            }

            cardView.batteryLevelText.setText(this.context.getResources().getString(StringResourceIds.actionRequired));
            cardView.batteryLevelText.setTextColor(cardView.accentColor);
            cardView.nameText.setVisibility(View.GONE);
            cardView.iconDrawable.setColorFilter(cardView.accentColor, PorterDuff.Mode.SRC_IN);
        } else {
            cardView.secondaryImage.setImageResource(DrawableResourceIds.batteryStatus);
            // A null image makes bindChargeState update only the text. For StandBy it also skips
            // any image hiding.
            bindChargeState(group, null, cardView.batteryLevelText);
            cardView.batteryLevelText.setTextColor(cardView.warningColor);
            cardView.nameText.setVisibility(View.VISIBLE);
            cardView.nameText.setText(group.getCurrentFormatted());
            DrawableCompat.clearColorFilter(cardView.iconDrawable);
        }

        // This overwrites connectionIcon with the temperature label in every branch, after the
        // status section has run.
        cardView.connectionIcon.setImageResource(group.getTemperatureLevel().getLabelRes());

        if (group.isMultiplexer()) {
            cardView.contentContainer.setVisibility(View.VISIBLE);
            ConnectivityAnimations.applyHubIcon(
                    group.getBattery().getHubConnectivityStatus(),
                    group.getBattery().getHubSignalStrength(),
                    cardView.loadingAnimation
            );
        } else {
            cardView.contentContainer.setVisibility(View.GONE);
        }

        // The footer appears only when a short last-time string is non-null.
        if (group.getFormattedShortLastTime() != null) {
            cardView.footerText.setVisibility(View.VISIBLE);
            cardView.footerText.setText(group.getFormattedShortLastTime());
        } else {
            cardView.footerText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the smallest layout. All status is reduced to one trailingIcon, and calibration has
     * top priority there, ahead of Blocked and the other warnings.
     */
    public void bindMiniCard(
            MiniDeviceCardView cardView,
            DeviceEntity group,
            boolean isMultiplexerSupported
    ) {
        // A group with an empty name gets a single space as its title, matching the other layouts.
        if (group.isGroup() && !group.getGroup().getName().isEmpty()) {
            cardView.titleView.setText(group.getGroup().getName());
        } else if (!group.isGroup()) {
            cardView.titleView.setText(group.getBattery().getDisplayName());
        } else {
            cardView.titleView.setText(" ");
        }

        // Groups spread connectivity over the bars and the Lottie view. Single batteries use only
        // the Lottie view.
        if (group.isGroup()) {
            bindConnectionAnimations(group.getGroup().getConnectivityStatus(), group, cardView.signalBars, cardView.animationView);
            cardView.primaryImage.setVisibility(View.VISIBLE);
            cardView.primaryImage.setImageResource(group.getGroup().getCircuitType() == CircuitType.Serial ? DrawableResourceIds.serialGroup : DrawableResourceIds.parallelGroup);

            if (group.getGroup().isStatusNotificationEnabled()) {
                cardView.statusImage.setVisibility(View.VISIBLE);
            } else {
                cardView.statusImage.setVisibility(View.GONE);
            }
        } else {
            bindBatteryAnimation(group, cardView.signalBars, cardView.animationView);
            cardView.primaryImage.setVisibility(View.GONE);
            cardView.primaryImage.setImageDrawable(null);

            if (group.getBattery().isStatusNotificationEnabled()) {
                cardView.statusImage.setVisibility(View.VISIBLE);
            } else {
                cardView.statusImage.setVisibility(View.GONE);
            }
        }

        // Calibration sets the divider to the full secondary drawable, level 10000. Otherwise the
        // icon drawable's level tracks the state of charge, for example 20 becomes 2000.
        if (group.isCalibrating()) {
            cardView.subtitleView.setText(group.getVoltageFormatted());
            setDrawableLevel(cardView.secondaryDrawable, 100);
            cardView.dividerView.setBackground(cardView.secondaryDrawable);
        } else {
            cardView.subtitleView.setText(this.context.getResources().getString(StringResourceIds.percentFormat, group.getStateOfCharge()));
            setDrawableLevel(cardView.iconDrawable, group.getStateOfCharge());
            cardView.dividerView.setBackground(cardView.iconDrawable);
        }

        // A calibrating device shows the calibrating icon even when it is also Blocked or
        // Unsupported. The warning checks are reached only when it is not calibrating.
        if (group.isCalibrating()) {
            cardView.trailingIcon.setVisibility(View.VISIBLE);
            cardView.trailingIcon.setImageResource(DrawableResourceIds.calibrating);
        } else if (isMultiplexerSupported && group.getTemperatureState() == ServiceLevel.Blocked) {
            cardView.trailingIcon.setVisibility(View.VISIBLE);
            cardView.trailingIcon.setImageResource(DrawableResourceIds.blocked);
            cardView.iconDrawable.setColorFilter(cardView.accentColor, PorterDuff.Mode.SRC_IN);
        } else if (isMultiplexerSupported && (group.isBeldaDorOptionRequired() || group.getTemperatureState() == ServiceLevel.Unsupported)) {
            cardView.trailingIcon.setVisibility(View.VISIBLE);

            // Unsupported wins over the reboot-required icon when both conditions are true.
            if (group.getTemperatureState() == ServiceLevel.Unsupported) {
                cardView.trailingIcon.setImageResource(DrawableResourceIds.unsupported);
            } else {
                cardView.trailingIcon.setImageResource(DrawableResourceIds.rebootRequired);
            }

            cardView.iconDrawable.setColorFilter(cardView.accentColor, PorterDuff.Mode.SRC_IN);
        } else {
            // With no status to show, the icon is hidden and any accent filter from an earlier
            // warning is cleared from the drawable.
            cardView.trailingIcon.setVisibility(View.GONE);
            DrawableCompat.clearColorFilter(cardView.iconDrawable);
        }

        // The hub area is shown only for multiplexers, and the animation uses getBattery()'s hub
        // status and signal strength.
        if (group.isMultiplexer()) {
            cardView.contentContainer.setVisibility(View.VISIBLE);
            ConnectivityAnimations.applyHubIcon(
                    group.getBattery().getHubConnectivityStatus(),
                    group.getBattery().getHubSignalStrength(),
                    cardView.loadingAnimation
            );
        } else {
            cardView.contentContainer.setVisibility(View.GONE);
        }

        // The footer is hidden when no short last-time string is available.
        if (group.getFormattedShortLastTime() != null) {
            cardView.footerText.setVisibility(View.VISIBLE);
            cardView.footerText.setText(group.getFormattedShortLastTime());
        } else {
            cardView.footerText.setVisibility(View.GONE);
        }
    }
}
