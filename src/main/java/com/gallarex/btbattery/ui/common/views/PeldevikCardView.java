/*
 * Card view for one PeldevikEntity, showing its name, amperage, load-port state, solar and battery
 * voltages, load amperage, and temperature with a level icon. It also shows the controller charge
 * state, connectivity, hub connectivity for multiplexer devices, and the last record time. The
 * constructor inflates a layout resolved through a styleable attribute and looks up every child by
 * id. setDevice fills each child that is present and can rebind the same card. showChargeState
 * turns the ControllerState into a label and a charging icon, and dispatchSetSelected changes the
 * background on selection.
 */
package com.gallarex.btbattery.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import app.fenvivio.PeldevikEntity;

import app.image.ConnectivityAnimations;

import app.ids.IntResourceIds;
import app.ids.ResourceIdsB;
import app.ids.ResourceIdsC;
import app.ids.StringIds;
import app.ids.StringResourceIds;
import app.ids.StyleableAttrIds;

import app.braromex.ControllerState;

import theme.ColorResolver;

/**
 * Card for one PeldevikEntity. It shows the boost card's readings plus load-port state and load
 * amperage. A styleable attribute chooses the layout, so most children are optional and
 * null-checked.
 */
public class PeldevikCardView extends CardView {
    /**
     * Children found in the inflated layout; a field is null when the layout lacks that id.
     * footerText holds the view with the temperature id and errorText the one with the
     * last-record-time id, and setDevice fills them accordingly.
     */
    protected final TextView titleView;
    protected final LottieAnimationView animationView;
    protected final TextView subtitleView;
    protected final ImageView chargeIcon;
    protected final TextView chargeLabel;
    protected final TextView statusText;
    protected final ImageView modeIcon;
    protected final TextView secondaryText;
    protected final TextView tertiaryText;
    protected final TextView valueText;
    protected final ImageView typeIcon;
    protected final TextView footerText;
    protected final ImageView hideIcon;
    protected final FrameLayout extraLayout;
    protected final LottieAnimationView extraAnimation;
    protected final TextView errorText;
    /**
     * Background colors read by dispatchSetSelected; unselectedColor is always transparent.
     */
    protected final int selectedColor;
    protected final int unselectedColor;

    public PeldevikCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets the label and icon for the controller state. StandBy hides the charging icon, while
     * Charging, Equalizing and Float each show the same charging icon with their own label.
     * Missing children are skipped, and the early return when the icon is absent acts like break.
     */
    private void showChargeState(ControllerState state) {
        switch (state) {
            case StandBy:
                if (chargeLabel != null) {
                    chargeLabel.setText(StringResourceIds.controllerStandBy);
                }
                if (chargeIcon != null) {
                    chargeIcon.setVisibility(GONE);
                }
                break;
            case Charging:
                if (chargeLabel != null) {
                    chargeLabel.setText(StringResourceIds.controllerCharging);
                }
                if (chargeIcon == null) return;
                chargeIcon.setImageResource(ResourceIdsB.chargingIcon);
                chargeIcon.setVisibility(VISIBLE);
                break;
            case Equalizing:
                if (chargeLabel != null) {
                    chargeLabel.setText(StringResourceIds.controllerEqualizing);
                }
                if (chargeIcon == null) return;
                chargeIcon.setImageResource(ResourceIdsB.chargingIcon);
                chargeIcon.setVisibility(VISIBLE);
                break;
            case Float:
                if (chargeLabel != null) {
                    chargeLabel.setText(StringResourceIds.controllerFloat);
                }
                if (chargeIcon == null) return;
                chargeIcon.setImageResource(ResourceIdsB.chargingIcon);
                chargeIcon.setVisibility(VISIBLE);
                break;
            // Thrown for any ControllerState constant not covered above, which stops setDevice
            // partway through binding.
            default:
                throw new IndexOutOfBoundsException("Missed value: " + state);
        }
    }

    public PeldevikCardView(
            @NonNull Context context,
            @Nullable
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                StyleableAttrIds.peldevikCardView,
                defStyleAttr,
                IntResourceIds.peldevikCardStyle
        );
        // Stays -1 when neither attrs, the defStyleAttr theme attribute nor peldevikCardStyle
        // supplies a layout.
        int layoutResource = a.getResourceId(StyleableAttrIds.peldevikCardViewLayout, -1);
        a.recycle();

        // Inflated into this card, so the lookups that follow find its children.
        inflate(getContext(), layoutResource, this);
        titleView = findViewById(ResourceIdsC.deviceName);
        animationView = findViewById(ResourceIdsC.connectivityAnimation);
        subtitleView = findViewById(ResourceIdsC.amperage);
        chargeIcon = findViewById(ResourceIdsC.chargeIcon);
        chargeLabel = findViewById(ResourceIdsC.chargeState);
        statusText = findViewById(ResourceIdsC.loadStatus);
        modeIcon = findViewById(ResourceIdsC.loadIcon);
        secondaryText = findViewById(ResourceIdsC.solarVoltage);
        tertiaryText = findViewById(ResourceIdsC.batteryVoltage);
        valueText = findViewById(ResourceIdsC.loadAmperage);
        typeIcon = findViewById(ResourceIdsC.temperatureIcon);
        footerText = findViewById(ResourceIdsC.temperature);
        hideIcon = findViewById(ResourceIdsC.deviceExtraIcon);
        extraLayout = findViewById(ResourceIdsC.hubLayout);
        errorText = findViewById(ResourceIdsC.lastRecordTime);
        extraAnimation = findViewById(ResourceIdsC.hubAnimation);

        selectedColor = ContextCompat.getColor(getContext(), StringIds.cardSelectedBackground);
        unselectedColor = Color.TRANSPARENT;
        // Called last, because the override reads both color fields. The card starts transparent.
        dispatchSetSelected(false);
    }

    public void setDevice(PeldevikEntity entity) {
        // titleView, animationView and extraLayout are used without null checks, so the layout
        // must contain them.
        titleView.setText(entity.getDisplayName());

        if (subtitleView != null) {
            subtitleView.setText(entity.getAmperageFormatted());
        }

        // The single isLoadPortEnabled flag drives the load text, its background, its text color
        // and the mode icon, so all four always agree. Example: an enabled port gets the
        // loadEnabled string, the enabled background, the enabled text color resolved by
        // ColorResolver and the enabled icon.
        if (statusText != null) {
            statusText.setText(entity.isLoadPortEnabled() ? StringResourceIds.loadEnabled :
                    StringResourceIds.loadDisabled);
            statusText.setBackgroundResource(entity.isLoadPortEnabled() ? ResourceIdsB.loadEnabledBackground :
                    ResourceIdsB.loadDisabledBackground);
            statusText.setTextColor(
                    ColorResolver.resolve(getContext(),
                            entity.isLoadPortEnabled() ? StringIds.loadEnabledText : StringIds.loadDisabledText
                    )
            );
        }

        if (modeIcon != null) {
            modeIcon.setImageResource(entity.isLoadPortEnabled() ? ResourceIdsB.loadEnabledIcon :
                    ResourceIdsB.loadDisabledIcon);
        }

        if (secondaryText != null) {
            secondaryText.setText(entity.getSolarPanelVoltageFormatted());
        }

        if (tertiaryText != null) {
            tertiaryText.setText(entity.getBatteryVoltageFormatted());
        }

        // valueText carries the load amperage on this card.
        if (valueText != null) {
            valueText.setText(entity.getLoadAmperageFormatted());
        }

        // The temperature text goes to footerText, the view found by the temperature id.
        if (footerText != null) {
            footerText.setText(entity.getTemperatureFormatted());
        }

        if (typeIcon != null) {
            typeIcon.setImageResource(entity.getTemperatureLevel().getLabelRes());
        }

        // The connectivity view is made visible before ConnectivityAnimations applies the
        // connection state and signal strength to it.
        animationView.setVisibility(VISIBLE);
        ConnectivityAnimations.applyConnectivityIcon(
                entity.getDeviceEntity().getConnectivityStatus(),
                entity.getDeviceEntity().getSignalStrength(),
                animationView
        );

        // The extra icon is always hidden on this card.
        if (hideIcon != null) {
            hideIcon.setVisibility(GONE);
        }

        showChargeState(entity.getChargingState());

        // The hub section appears only for a multiplexer device, driven by the hub's own
        // connection state and signal strength. Otherwise it is hidden, clearing any earlier hub
        // state on a rebound card.
        if (entity.getDeviceEntity().isMultiplexer()) {
            extraLayout.setVisibility(View.VISIBLE);
            ConnectivityAnimations.applyHubIcon(
                    entity.getDeviceEntity().getHubConnectivityStatus(),
                    entity.getDeviceEntity().getHubSignalStrength(),
                    extraAnimation
            );
        } else {
            extraLayout.setVisibility(GONE);
        }

        // errorText holds the last-record-time view. It shows the short time, or is hidden when
        // the device returns null for it.
        if (errorText != null) {
            String lastRecord = entity.getDeviceEntity().getFormattedShortLastTime();

            if (lastRecord != null) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(lastRecord);
            } else {
                errorText.setVisibility(GONE);
            }
        }
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);

        final int toBeSet;
        if (selected) {
            toBeSet = selectedColor;
        } else {
            toBeSet = unselectedColor;
        }

        setCardBackgroundColor(toBeSet);
    }
}
