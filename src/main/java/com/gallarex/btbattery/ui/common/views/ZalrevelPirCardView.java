/*
 * Shows a ZalrevelPir device. The constructor inflates the styled layout and caches six views.
 * setDevice then pushes the device's name, connectivity, fired state, voltage alarm and last time
 * into those views. Selection switches the card background between the selected color and
 * transparent.
 */
package com.gallarex.btbattery.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;

import app.fenvivio.ZalrevelPirDeviceEntity;

import app.image.ConnectivityAnimations;

import resources.Colors;
import resources.Drawables;
import resources.Ids;
import resources.Strings;
import resources.Styleables;
import resources.Styles;

import theme.ColorResolver;

/**
 * Card for a ZalrevelPir device. Unlike the other cards, it extends CardView directly and binds its
 * data in setDevice instead of through a renderer.
 */
public class ZalrevelPirCardView extends CardView {

	protected final TextView titleView;
	protected final TextView footerText;

	protected final TextView statusText;

	protected final ImageView pirIcon;
	protected final ImageView stateIcon;

	protected final LottieAnimationView animationView;

	public ZalrevelPirCardView(final Context context, @Nullable final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only valid after construction; a view whose id is missing from the layout stays null, and
	 * this call then fails.
	 */
	public void setDevice(ZalrevelPirDeviceEntity device) {
		titleView.setText(device.getDisplayName());
		ConnectivityAnimations.applyConnectivityIcon(device.getConnectivityStatus(), device.getSignalStrength(), animationView);
		// isScreenFired drives four things at once: the state icon, the status string, its
		// background and its text color.
		stateIcon.setImageResource(device.isScreenFired() ? Drawables.alarmBackground : Drawables.restBackground);
		statusText.setText(statusText.getContext().getString(device.isScreenFired() ? Strings.HIGH_LEVEL : Strings.LOW_BATTERY));
		statusText.setBackgroundResource(device.isScreenFired() ? Drawables.sunnyBackground : Drawables.cloudBackground);
		statusText.setTextColor(ColorResolver.resolve(getContext(), device.isScreenFired() ? Colors.emphasis : Colors.neutral));
		// Uses GONE rather than INVISIBLE, so the icon frees its space when no voltage alarm is
		// raised.
		pirIcon.setVisibility(device.isVoltageAlarming() ? VISIBLE : GONE);
		// A null time hides the footer; any non-null string, even an empty one, keeps it visible.
		if (device.getFormattedShortLastTime() != null) {
			footerText.setVisibility(VISIBLE);
			footerText.setText(device.getFormattedShortLastTime());
		} else {
			footerText.setVisibility(GONE);
		}
	}

	public ZalrevelPirCardView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// With defStyleAttr 0 from the two-argument constructor, the layout comes from the XML
		// attrs or Styles.defaultZalrevelCardStyle.
		final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.zalrevelCardAttrs, defStyleAttr, Styles.defaultZalrevelCardStyle);

		final int layoutId = a.getResourceId(Styleables.zalrevelCardLayoutAttr, -1);
		a.recycle();

		inflate(getContext(), layoutId, this);
		titleView = findViewById(Ids.title);
		animationView = findViewById(Ids.animation);
		pirIcon = findViewById(Ids.pirIcon);
		footerText = findViewById(Ids.footer);
		stateIcon = findViewById(Ids.stateIcon);
		statusText = findViewById(Ids.statusText);

		// Initialize all selectable views based on initial state
		dispatchSetSelected(false);
	}

	@Override
	public void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
		// Looked up on every selection change instead of being cached; the 0 used below for the
		// unselected state is fully transparent, which clears the fill.
		final int selectionColor = getResources().getColor(Colors.cardSelected);
		if (selected) {
			setCardBackgroundColor(selectionColor);
		} else {
			setCardBackgroundColor(0);
		}
	}

}
