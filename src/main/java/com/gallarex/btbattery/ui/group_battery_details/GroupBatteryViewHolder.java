/*
 * Fills one card row with a BatteryEntity's values and reports long presses on that card. The
 * constructor resolves four colors once and installs the long-click listener, and the adapter then
 * calls bind for each position. bind writes the texts and colors, applies the highlight through
 * updateSelection, then shows or hides the optional rows through updateVisibility. Row visibility
 * is worked out from the battery and the BatteryDetailsConfiguration flags, not from what bind
 * wrote into the views. Because bind resets visibility on every call, a recycled card never keeps
 * rows from its previous battery.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvivio.BatteryEntity;
import app.image.ConnectivityAnimations;
import app.battery.BatteryDetailsConfiguration;
import app.battery4.ControlState;
import app.databinding.LottieCardBinding;
import app.device4.ServiceLevel;
import resources.ColorResourceIds;
import app.ids.StringResourceIds;
import text.StringUtils;

class GroupBatteryViewHolder extends RecyclerView.ViewHolder {

    // Fields
    private final LottieCardBinding binding;
    /**
     * Each optional row needs both a non-empty battery value and its flag here to be shown.
     */
    private final BatteryDetailsConfiguration capabilities;
    private final Context context;
    protected final int unselectedColor, selectedColor, warningColor, textColor;

    // Constructor
    GroupBatteryViewHolder(LottieCardBinding binding, BatteryDetailsConfiguration capabilities, Context context, Consumer longClickHandler) {
        super(binding.getRoot());
        this.binding = binding;
        this.capabilities = capabilities;
        this.context = context;
        this.selectedColor = ContextCompat.getColor(binding.getRoot().getContext(), ColorResourceIds.accent);
        this.unselectedColor = ContextCompat.getColor(binding.getRoot().getContext(), ColorResourceIds.cardBackground);
        this.warningColor = ContextCompat.getColor(binding.getRoot().getContext(), ColorResourceIds.warning);
        this.textColor = ContextCompat.getColor(binding.getRoot().getContext(), ColorResourceIds.textPrimary);
        // The position is not captured here but checked at press time in onItemLongClick, so the
        // listener stays valid across rebinds.
        binding.innerCard.setOnLongClickListener(view -> onItemLongClick(longClickHandler, view));
    }

    // Methods
    private boolean onItemLongClick(Consumer longClickHandler, View view) {
        // A press while the holder has no adapter position, such as during a removal, returns
        // false: the event is left unconsumed and the handler is not called.
        if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }
        // Returning true marks the long press as consumed, so no ordinary click follows it.
        longClickHandler.accept(this);
        return true;
    }

    private void updateSelection(boolean selected) {
        binding.innerCard.setSelected(selected);
        binding.innerCard.setCardBackgroundColor(selected ? selectedColor : unselectedColor);
    }

    private void updateVisibility(BatteryEntity battery) {
        // Shown when getFriendlyName is non-empty, although bind fills this view from getName.
        binding.avgText.setVisibility(StringUtils.isNullOrEmpty(battery.getFriendlyName()) ? View.GONE : View.VISIBLE);
        // Each metric controls two views that are hidden together, of which bind writes only the
        // second. For example, a null voltage or a false showVoltageAndCurrent hides both
        // detailEightText and detailNineText, while current is checked separately for valueText
        // and unitText under the same flag.
        binding.detailEightText.setVisibility(StringUtils.isNullOrEmpty(battery.getVoltage()) || !capabilities.showVoltageAndCurrent() ? View.GONE : View.VISIBLE);
        binding.detailNineText.setVisibility(StringUtils.isNullOrEmpty(battery.getVoltage()) || !capabilities.showVoltageAndCurrent() ? View.GONE : View.VISIBLE);
        binding.valueText.setVisibility(StringUtils.isNullOrEmpty(battery.getCurrent()) || !capabilities.showVoltageAndCurrent() ? View.GONE : View.VISIBLE);
        binding.unitText.setVisibility(StringUtils.isNullOrEmpty(battery.getCurrent()) || !capabilities.showVoltageAndCurrent() ? View.GONE : View.VISIBLE);
        binding.detailSixText.setVisibility(StringUtils.isNullOrEmpty(battery.getUsedCapacity()) || !capabilities.showUsedCapacity() ? View.GONE : View.VISIBLE);
        binding.detailSevenText.setVisibility(StringUtils.isNullOrEmpty(battery.getUsedCapacity()) || !capabilities.showUsedCapacity() ? View.GONE : View.VISIBLE);
        binding.detailFourText.setVisibility(StringUtils.isNullOrEmpty(battery.getTimeRemaining()) || !capabilities.showTimeRemaining() ? View.GONE : View.VISIBLE);
        binding.detailFiveText.setVisibility(StringUtils.isNullOrEmpty(battery.getTimeRemaining()) || !capabilities.showTimeRemaining() ? View.GONE : View.VISIBLE);
        binding.detailTwoText.setVisibility(StringUtils.isNullOrEmpty(battery.getTemperature()) || !capabilities.showTemperature() ? View.GONE : View.VISIBLE);
        binding.detailThreeText.setVisibility(StringUtils.isNullOrEmpty(battery.getTemperature()) || !capabilities.showTemperature() ? View.GONE : View.VISIBLE);
        binding.changeText.setVisibility(StringUtils.isNullOrEmpty(battery.getCycleCount()) || !capabilities.showCycleCount() ? View.GONE : View.VISIBLE);
        binding.minText.setVisibility(StringUtils.isNullOrEmpty(battery.getCycleCount()) || !capabilities.showCycleCount() ? View.GONE : View.VISIBLE);
        // Only ControlState.Unknown hides the three winter mode views; every other value shows
        // them.
        binding.badgeText.setVisibility(battery.getWinterMode() != ControlState.Unknown ? View.VISIBLE : View.GONE);
        binding.thumbImage.setVisibility(battery.getWinterMode() != ControlState.Unknown ? View.VISIBLE : View.GONE);
        binding.dateText.setVisibility(battery.getWinterMode() != ControlState.Unknown ? View.VISIBLE : View.GONE);
        // These three show for a multiplexer device or a moving battery, while noteText needs
        // isMoving alone, so a moving multiplexer shows all four.
        binding.countText.setVisibility(battery.isMultiplexerDevice() || battery.isMoving() ? View.VISIBLE : View.GONE);
        binding.trendIcon.setVisibility(battery.isMultiplexerDevice() || battery.isMoving() ? View.VISIBLE : View.GONE);
        binding.footerText.setVisibility(battery.isMultiplexerDevice() || battery.isMoving() ? View.VISIBLE : View.GONE);
        binding.noteText.setVisibility(battery.isMoving() ? View.VISIBLE : View.GONE);
    }

    void bind(BatteryEntity battery, boolean selected, boolean warnings) {
        binding.maxText.setText(battery.getDisplayName());
        binding.avgText.setText(battery.getName());
        ConnectivityAnimations.applyConnectivityIcon(battery.getConnectivityStatus(), battery.getSignalStrength(), binding.animationView);
        // While calibrating, charge, used capacity and time remaining show the calibrating string
        // in the accent color. The used capacity and time remaining rows still follow
        // updateVisibility, so they stay hidden if the underlying value is empty.
        if (battery.isCalibrating()) {
            binding.detailOneText.setText(context.getString(StringResourceIds.calibrating));
            binding.detailOneText.setTextColor(selectedColor);
            binding.detailSevenText.setText(context.getString(StringResourceIds.calibrating));
            binding.detailSevenText.setTextColor(selectedColor);
            binding.detailFiveText.setText(context.getString(StringResourceIds.calibrating));
            binding.detailFiveText.setTextColor(selectedColor);
        } else {
            binding.detailOneText.setText(battery.getStateOfCharge());
            // Colors are reset on every bind because the views are reused; the charge uses
            // warningColor only when isBeldaDorOptionRequired is true.
            binding.detailOneText.setTextColor(battery.isBeldaDorOptionRequired() ? warningColor : textColor);
            binding.detailSevenText.setText(battery.getUsedCapacity());
            binding.detailSevenText.setTextColor(textColor);
            binding.detailFiveText.setText(battery.getTimeRemaining());
            binding.detailFiveText.setTextColor(textColor);
        }
        binding.detailNineText.setText(battery.getVoltage());
        binding.unitText.setText(battery.getCurrent());
        binding.detailThreeText.setText(battery.getTemperature());
        binding.minText.setText(battery.getCycleCount());
        binding.footerText.setText(battery.getMultiplexerName());
        // Both the battery's notification setting and the caller's warnings flag must be true for
        // the icon to appear.
        binding.statusIcon.setVisibility(battery.isStatusNotificationEnabled() && warnings ? View.VISIBLE : View.GONE);
        updateSelection(selected);
        updateVisibility(battery);
        // Every state other than Enabled gets the disabled text; for Unknown the view has just
        // been hidden by updateVisibility.
        binding.dateText.setText(battery.getWinterMode() == ControlState.Enabled ? binding.dateText.getResources()
                .getString(StringResourceIds.winterModeEnabled) : binding.dateText.getResources().getString(StringResourceIds.winterModeDisabled));
        // Blocked or Unsupported temperature states use warningColor, and any other ServiceLevel
        // uses textColor.
        binding.detailThreeText.setTextColor(
                battery.getTemperatureState() == ServiceLevel.Blocked || battery.getTemperatureState() == ServiceLevel.Unsupported ? warningColor : textColor);
        // A null time hides both views; the old text stays in titleText but is not visible.
        if (battery.getFormattedUpdatedAtTime() != null) {
            binding.subtitleText.setVisibility(View.VISIBLE);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.titleText.setText(battery.getFormattedUpdatedAtTime());
        } else {
            binding.subtitleText.setVisibility(View.GONE);
            binding.titleText.setVisibility(View.GONE);
        }
        // Shown only while calibrating, matching the calibrating texts set above.
        binding.headerInclude.getRoot().setVisibility(battery.isCalibrating() ? View.VISIBLE : View.GONE);
    }
}
