/*
 * Builds a device card by inflating a layout chosen through the card style into itself, then
 * caching its child views, theme colors and drawables in protected fields. Binding is handed to a
 * new DeviceCardRenderer on each call. The renderer lives in this package, so it can read those
 * fields directly. Selection changes only the card background, switching between the cached
 * selected color and transparent.
 */
package com.gallarex.btbattery.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import cards.BatteryCardView;

import collections.CollectionUtils;

import app.fenvivio.DeviceEntity;

import java.util.List;

import resources.Colors;
import resources.Drawables;
import resources.Ids;
import resources.Styleables;
import resources.Styles;

public class AdaptiveDeviceCardView extends BatteryCardView {

	protected final ImageView primaryImage;
	protected final ImageView statusImage;
	protected final ImageView connectionIcon;
	protected final ImageView signalIcon;
	protected final ImageView lockIcon;
	protected final ImageView menuIcon;
	protected final ImageView actionIcon;

	protected final TextView footerText;
	protected final TextView titleView;
	protected final TextView subtitleView;
	protected final TextView batteryLevelText;
	protected final TextView nameText;
	protected final TextView lastSeenText;
	protected final TextView modelText;
	protected final TextView detailText;
	protected final TextView rssiText;

	protected final LottieAnimationView animationView;
	protected final LottieAnimationView loadingAnimation;

	protected final View dividerView;

	protected final FrameLayout contentContainer;

	protected final List<ImageView> signalBars;

	protected final int selectedColor;
	protected final int defaultColor;

	protected final int accentColor;
	protected final int warningColor;
	protected final int errorColor;

	protected final Drawable iconDrawable;
	protected final Drawable secondaryDrawable;

	public AdaptiveDeviceCardView(final Context context, @Nullable final AttributeSet attrs) {
		// Passes 0 as defStyleAttr, so attributes not set in XML come from
		// Styles.defaultDeviceCardStyle.
		this(context, attrs, 0);
	}

	@Override
	public void bindDevice(final DeviceEntity device, final boolean showIcon) {
		// A fresh renderer is built on every bind with this view's context; showIcon is passed
		// through unchanged.
		new DeviceCardRenderer(getContext()).bindAdaptiveCard(this, device, showIcon);
	}

	public AdaptiveDeviceCardView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Values resolve from the XML attrs first, then from the theme attribute defStyleAttr,
		// then from the default card style.
		final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.deviceCardAttrs, defStyleAttr, Styles.defaultDeviceCardStyle);
		// One of those sources must supply the layout; with no value, layoutId is -1 and the
		// inflate below fails.
		final int layoutId = a.getResourceId(Styleables.deviceCardLayoutAttr, -1);
		// Recycled as soon as the id is read, because a TypedArray must not be used after it goes
		// back to the pool.
		a.recycle();
		inflate(getContext(), layoutId, this);

		// Each lookup returns null if the inflated layout has no view with that id, so a layout
		// missing one leaves that field null.
		titleView = findViewById(Ids.title);
		dividerView = findViewById(Ids.divider);
		primaryImage = findViewById(Ids.primaryImage);
		subtitleView = findViewById(Ids.subtitle);
		statusImage = findViewById(Ids.statusImage);
		footerText = findViewById(Ids.footer);
		batteryLevelText = findViewById(Ids.batteryLevel);
		connectionIcon = findViewById(Ids.connectionIcon);
		signalIcon = findViewById(Ids.signalIcon);
		rssiText = findViewById(Ids.rssi);
		menuIcon = findViewById(Ids.menuIcon);
		nameText = findViewById(Ids.name);
		modelText = findViewById(Ids.model);
		lockIcon = findViewById(Ids.lockIcon);
		lastSeenText = findViewById(Ids.lastSeen);
		detailText = findViewById(Ids.detail);
		contentContainer = findViewById(Ids.contentContainer);
		actionIcon = findViewById(Ids.actionIcon);

		// Keeps the four bars in order, so index 0 holds signalBar1 and index 3 holds signalBar4.
		signalBars = CollectionUtils.listOf(findViewById(Ids.signalBar1), findViewById(Ids.signalBar2),
				findViewById(Ids.signalBar3), findViewById(Ids.signalBar4));

		animationView = findViewById(Ids.animation);
		loadingAnimation = findViewById(Ids.loadingAnimation);

		// Colors and drawables are resolved once against the current theme, so later theme changes
		// do not reach this view.
		selectedColor = ContextCompat.getColor(getContext(), Colors.cardSelected);
		defaultColor = 0x00000000; // TRANSPARENT

		accentColor = ContextCompat.getColor(getContext(), Colors.accent);
		warningColor = ContextCompat.getColor(getContext(), Colors.warning);
		errorColor = ContextCompat.getColor(getContext(), Colors.error);
		iconDrawable = ContextCompat.getDrawable(getContext(), Drawables.selected);
		secondaryDrawable = ContextCompat.getDrawable(getContext(), Drawables.alert);

		// Initialize all selectable views based on initial state
		dispatchSetSelected(false);
	}

	@Override
	public void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
		// Reads colors set in the constructor, which is why the constructor makes its first call
		// only after assigning them.
		setCardBackgroundColor(selected ? selectedColor : defaultColor);
	}

}
