/*
 * Card view that shows one PeldevikBoostEntity: its name, amperage, solar and battery voltages,
 * and temperature with a level icon. It also shows the charge stage, connectivity, hub
 * connectivity for multiplexer devices, errors and the last record time. The constructor inflates
 * a layout named by a styleable attribute and looks up each child; setDevice then fills the
 * children that are present and can be called again to rebind the card. showChargeStage maps the
 * entity's ChargeStage to a label and a charging icon. dispatchSetSelected switches the background
 * between the selected color and transparent.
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

import app.fenvivio.PeldevikBoostEntity;

import app.image.ConnectivityAnimations;

import app.ids.IntResourceIds;
import app.ids.ResourceIdsB;
import app.ids.ResourceIdsC;
import app.ids.StringIds;
import app.ids.StringResourceIds;
import app.ids.StyleableAttrIds;

import app.braromex.ChargeStage;


import errors.DeviceError;

/**
 * Card for one PeldevikBoostEntity. A styleable attribute chooses the layout, so any child view may
 * be missing from it. Most fields are null-checked before use for that reason.
 */
public class PeldevikBoostCardView extends CardView {
	/**
	 * Child views found in the inflated layout. findViewById leaves a field null when the layout
	 * has no view with that id.
	 */
	protected final TextView titleView;
	protected final LottieAnimationView animationView;
	protected final TextView subtitleView;
	protected final ImageView chargeIcon;
	protected final TextView chargeLabel;
	protected final TextView secondaryText;
	protected final TextView tertiaryText;
	protected final TextView valueText;
	protected final ImageView typeIcon;
	protected final TextView footerText;
	protected final ImageView hideIcon;
	protected final FrameLayout extraLayout;
	protected final LottieAnimationView extraAnimation;
	/**
	 * Background colors read by dispatchSetSelected; unselectedColor is always transparent.
	 */
	protected final int selectedColor;
	protected final int unselectedColor;
	protected final TextView errorText;

	public PeldevikBoostCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Sets the label text for the stage and shows the shared charging icon for every stage except
	 * NoCharge, which hides it. A missing label or icon is skipped. Returning early when the icon
	 * is absent has the same effect as break, since nothing follows the switch.
	 */
	private void showChargeStage(ChargeStage chargeStage) {
		switch (chargeStage) {
			case NoCharge:
				if (chargeLabel != null) {
					chargeLabel.setText(StringResourceIds.chargeStageNoCharge);
				}
				if (chargeIcon != null) {
					chargeIcon.setVisibility(GONE);
				}
				break;
			case OpenCharge:
				if (chargeLabel != null) {
					chargeLabel.setText(StringResourceIds.chargeStageOpen);
				}
				if (chargeIcon == null) return;
				chargeIcon.setImageResource(ResourceIdsB.chargingIcon);
				chargeIcon.setVisibility(VISIBLE);
				break;
			case MpptCharge:
				if (chargeLabel != null) {
					chargeLabel.setText(StringResourceIds.chargeStageMppt);
				}
				if (chargeIcon == null) return;
				chargeIcon.setImageResource(ResourceIdsB.chargingIcon);
				chargeIcon.setVisibility(VISIBLE);
				break;
			case EqualizingCharge:
				if (chargeLabel != null) {
					chargeLabel.setText(StringResourceIds.chargeStageEqualizing);
				}
				if (chargeIcon == null) return;
				chargeIcon.setImageResource(ResourceIdsB.chargingIcon);
				chargeIcon.setVisibility(VISIBLE);
				break;
			case BoostCharge:
				if (chargeLabel != null) {
					chargeLabel.setText(StringResourceIds.chargeStageBoost);
				}
				if (chargeIcon == null) return;
				chargeIcon.setImageResource(ResourceIdsB.chargingIcon);
				chargeIcon.setVisibility(VISIBLE);
				break;
			case FloatCharge:
				if (chargeLabel != null) {
					chargeLabel.setText(StringResourceIds.chargeStageFloat);
				}
				if (chargeIcon == null) return;
				chargeIcon.setImageResource(ResourceIdsB.chargingIcon);
				chargeIcon.setVisibility(VISIBLE);
				break;
			case CurrentLimit:
				if (chargeLabel != null) {
					chargeLabel.setText(StringResourceIds.chargeStageCurrentLimit);
				}
				if (chargeIcon == null) return;
				chargeIcon.setImageResource(ResourceIdsB.chargingIcon);
				chargeIcon.setVisibility(VISIBLE);
				break;
			// Reached only for a ChargeStage constant with no case above. Such a constant makes
			// setDevice throw instead of binding the card.
			default:
				throw new IndexOutOfBoundsException("Missed value: " + chargeStage);
		}
	}

	public PeldevikBoostCardView(
			@NonNull Context context,
			@Nullable AttributeSet attrs,
			int defStyleAttr
	) {
		super(context, attrs, defStyleAttr);
		// The layout id is looked up in attrs first, then in the defStyleAttr theme attribute,
		// then in the peldevikBoostCardStyle default style.
		TypedArray a = context.obtainStyledAttributes(
				attrs,
				StyleableAttrIds.peldevikBoostCardView,
				defStyleAttr,
				IntResourceIds.peldevikBoostCardStyle
		);
		int layoutResource = a.getResourceId(StyleableAttrIds.peldevikBoostCardViewLayout, -1);
		a.recycle();

		// The layout is inflated into this card itself, so the lookups below search its children.
		inflate(getContext(), layoutResource, this);
		titleView = findViewById(ResourceIdsC.deviceName);
		animationView = findViewById(ResourceIdsC.connectivityAnimation);
		subtitleView = findViewById(ResourceIdsC.boostAmperage);
		chargeIcon = findViewById(ResourceIdsC.boostChargeIcon);
		chargeLabel = findViewById(ResourceIdsC.boostChargeStage);
		secondaryText = findViewById(ResourceIdsC.boostSolarVoltage);
		tertiaryText = findViewById(ResourceIdsC.boostBatteryVoltage);
		typeIcon = findViewById(ResourceIdsC.boostTemperatureIcon);
		valueText = findViewById(ResourceIdsC.boostTemperature);
		hideIcon = findViewById(ResourceIdsC.deviceExtraIcon);
		extraLayout = findViewById(ResourceIdsC.boostHubLayout);
		errorText = findViewById(ResourceIdsC.boostErrors);
		footerText = findViewById(ResourceIdsC.lastRecordTime);
		extraAnimation = findViewById(ResourceIdsC.hubAnimation);

		selectedColor = ContextCompat.getColor(getContext(), StringIds.cardSelectedBackground);
		unselectedColor = Color.TRANSPARENT;
		// Runs after both colors are set, because the override reads them. The card starts
		// unselected with a transparent background.
		dispatchSetSelected(false);
	}

	/**
	 * Builds the exception for the single-error lookup in setDevice, thrown if the error
	 * collection yields no first element.
	 */
	private static IllegalStateException missingEntityException() {
		return new IllegalStateException("Error entity is absent");
	}

	public void setDevice(PeldevikBoostEntity entity) {
		// titleView, extraLayout and errorText are used without null checks, so the chosen layout
		// must contain them. The other children are optional.
		titleView.setText(entity.getDisplayName());

		if (subtitleView != null) {
			subtitleView.setText(entity.getAmperageFormatted());
		}

		if (secondaryText != null) {
			secondaryText.setText(entity.getSolarPaneVoltageFormatted());
		}

		if (tertiaryText != null) {
			tertiaryText.setText(entity.getBatteryVoltageFormatted());
		}

		if (valueText != null) {
			valueText.setText(entity.getTemperatureFormatted());
		}

		if (typeIcon != null) {
			typeIcon.setImageResource(entity.getTemperatureLevel().getLabelRes());
		}

		// ConnectivityAnimations picks what animationView shows from the device's connection state
		// and signal strength.
		ConnectivityAnimations.applyConnectivityIcon(
				entity.getDeviceEntity().getConnectivityStatus(),
				entity.getDeviceEntity().getSignalStrength(),
				animationView
		);

		// The extra icon is always hidden on this card.
		if (hideIcon != null) {
			hideIcon.setVisibility(GONE);
		}

		showChargeStage(entity.getChargingState());

		// The hub section is shown only for a multiplexer device, driven by the hub's own
		// connection state and signal strength. Otherwise it is hidden, so a rebound card drops
		// any previous hub state.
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

		// With two or more errors a generic multiple-errors text is shown, with exactly one its
		// title is shown, and with none the error line is hidden. Example: three errors show the
		// multipleErrors string, not the first error's title.
		boolean hasErrors = !entity.getErrors().isEmpty();
		if (hasErrors) {
			errorText.setVisibility(View.VISIBLE);
			if (entity.getErrors().size() > 1) {
				errorText.setText(errorText.getContext().getString(StringResourceIds.multipleErrors));
			} else {
				DeviceError error = ((java.util.List<DeviceError>) entity.getErrors()).stream()
						.findFirst()
						.orElseThrow(PeldevikBoostCardView::missingEntityException);
				errorText.setText(error.getTitle());
			}
		} else {
			errorText.setVisibility(GONE);
		}

		// The footer shows the short last-record time, or is hidden when the device returns null
		// for it.
		if (footerText != null) {
			String lastRecord = entity.getDeviceEntity().getFormattedShortLastTime();

			if (lastRecord != null) {
				footerText.setVisibility(View.VISIBLE);
				footerText.setText(lastRecord);
			} else {
				footerText.setVisibility(GONE);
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
