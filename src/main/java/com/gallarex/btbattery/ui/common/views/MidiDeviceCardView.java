/*
 * Inflates a device card layout chosen through the card style, then caches its child views, theme
 * colors and drawables in protected fields. DeviceCardRenderer.bindMidiCard does the binding;
 * because the renderer shares this package, it reads those fields directly. Selection toggles the
 * card background between the cached selected color and transparent.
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

public class MidiDeviceCardView extends BatteryCardView {

	protected final ImageView primaryImage;
	protected final ImageView statusImage;
	protected final ImageView secondaryImage;
	protected final ImageView connectionIcon;
	protected final ImageView signalIcon;

	protected final TextView footerText;
	protected final TextView titleView;
	protected final TextView subtitleView;
	protected final TextView batteryLevelText;
	protected final TextView nameText;

	protected final LottieAnimationView animationView;
	protected final LottieAnimationView loadingAnimation;

	protected final View dividerView;

	protected final FrameLayout contentContainer;

	protected final List<ImageView> signalBars;

	protected final int accentColor;
	protected final int warningColor;
	protected final int errorColor;
	protected final int selectedColor;
	protected final int defaultColor;

	protected final Drawable iconDrawable;
	protected final Drawable secondaryDrawable;

	public MidiDeviceCardView(final Context context, @Nullable final AttributeSet attrs) {
		// Passes 0 as defStyleAttr, so the layout falls back to Styles.defaultDeviceCardStyle
		// unless the XML sets it.
		this(context, attrs, 0);
	}

	@Override
	public void bindDevice(final DeviceEntity device, final boolean showIcon) {
		// A fresh renderer is made for each bind; showIcon is forwarded as given.
		new DeviceCardRenderer(getContext()).bindMidiCard(this, device, showIcon);
	}

	public MidiDeviceCardView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// XML attrs win over the theme attribute defStyleAttr, and that in turn wins over the
		// default card style.
		final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.deviceCardAttrs, defStyleAttr, Styles.defaultDeviceCardStyle);
		// If no source provides the layout, layoutId is -1 and inflation fails.
		final int layoutId = a.getResourceId(Styleables.deviceCardLayoutAttr, -1);
		// Recycled right after use, because the TypedArray may not be read after it returns to the
		// pool.
		a.recycle();
		inflate(getContext(), layoutId, this);

		// Any id missing from the inflated layout makes findViewById return null for that field.
		titleView = findViewById(Ids.title);
		dividerView = findViewById(Ids.divider);
		primaryImage = findViewById(Ids.primaryImage);
		subtitleView = findViewById(Ids.subtitle);
		statusImage = findViewById(Ids.statusImage);
		secondaryImage = findViewById(Ids.secondaryImage);
		footerText = findViewById(Ids.footer);
		batteryLevelText = findViewById(Ids.batteryLevel);
		nameText = findViewById(Ids.name);
		connectionIcon = findViewById(Ids.lockIcon);
		contentContainer = findViewById(Ids.contentContainer);
		signalIcon = findViewById(Ids.signalIcon);

		// The order is fixed, from signalBar1 at index 0 to signalBar4 at index 3.
		signalBars = CollectionUtils.listOf(findViewById(Ids.signalBar1), findViewById(Ids.signalBar2),
				findViewById(Ids.signalBar3), findViewById(Ids.signalBar4));

		animationView = findViewById(Ids.animation);
		loadingAnimation = findViewById(Ids.loadingAnimation);

		// Looked up once against the theme in effect at construction and never refreshed
		// afterwards.
		accentColor = ContextCompat.getColor(getContext(), Colors.accent);
		errorColor = ContextCompat.getColor(getContext(), Colors.error);
		warningColor = ContextCompat.getColor(getContext(), Colors.warning);
		selectedColor = ContextCompat.getColor(getContext(), Colors.cardSelected);
		defaultColor = 0x00000000; // TRANSPARENT

		iconDrawable = ContextCompat.getDrawable(getContext(), Drawables.selected);
		secondaryDrawable = ContextCompat.getDrawable(getContext(), Drawables.alert);

		// Initialize all selectable views based on initial state
		dispatchSetSelected(false);
	}

	@Override
	public void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
		// Reads fields assigned in the constructor, so the constructor calls it only after setting
		// them.
		setCardBackgroundColor(selected ? selectedColor : defaultColor);
	}

}
