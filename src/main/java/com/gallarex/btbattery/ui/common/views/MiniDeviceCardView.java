/*
 * Inflates a device card layout named by the card style and caches its child views, theme colors
 * and drawables in protected fields. DeviceCardRenderer.bindMiniCard binds the data and reads
 * those fields directly, since it is in this package. Selecting the card switches its background
 * between the selected color and transparent.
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

public class MiniDeviceCardView extends BatteryCardView {

	protected final ImageView primaryImage;
	protected final ImageView statusImage;
	protected final ImageView trailingIcon;

	protected final TextView footerText;
	protected final TextView titleView;
	protected final TextView subtitleView;

	protected final LottieAnimationView animationView;
	protected final LottieAnimationView loadingAnimation;

	protected final View dividerView;

	protected final List<ImageView> signalBars;

	protected final FrameLayout contentContainer;

	protected final int accentColor;
	protected final int emphasisColor;
	protected final int selectedColor;
	protected final int defaultColor;

	protected final Drawable iconDrawable;
	protected final Drawable secondaryDrawable;

	public MiniDeviceCardView(final Context context, @Nullable final AttributeSet attrs) {
		// With defStyleAttr 0, the layout comes from the XML attrs or
		// Styles.defaultDeviceCardStyle.
		this(context, attrs, 0);
	}

	@Override
	public void bindDevice(final DeviceEntity device, final boolean showIcon) {
		// Each bind builds a new renderer and hands showIcon through unchanged.
		new DeviceCardRenderer(getContext()).bindMiniCard(this, device, showIcon);
	}

	public MiniDeviceCardView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attribute lookup goes XML first, then defStyleAttr from the theme, then the default card
		// style.
		final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.deviceCardAttrs, defStyleAttr, Styles.defaultDeviceCardStyle);
		// A missing layout attribute gives -1, and the inflate below then fails.
		final int layoutId = a.getResourceId(Styleables.deviceCardLayoutAttr, -1);
		a.recycle();
		// Inflates with this card as the parent, so the layout's views become children of the
		// card.
		inflate(getContext(), layoutId, this);

		// These fields are null wherever the inflated layout has no matching id.
		titleView = findViewById(Ids.title);
		dividerView = findViewById(Ids.divider);
		primaryImage = findViewById(Ids.primaryImage);
		subtitleView = findViewById(Ids.subtitle);
		statusImage = findViewById(Ids.statusImage);
		footerText = findViewById(Ids.footer);
		trailingIcon = findViewById(Ids.trailingIcon);
		contentContainer = findViewById(Ids.contentContainer);

		// Index 0 is signalBar1 and index 3 is signalBar4, in that fixed order.
		signalBars = CollectionUtils.listOf(findViewById(Ids.signalBar1), findViewById(Ids.signalBar2),
				findViewById(Ids.signalBar3), findViewById(Ids.signalBar4));

		animationView = findViewById(Ids.animation);
		loadingAnimation = findViewById(Ids.loadingAnimation);

		// Resolved once against the construction-time theme and not updated later.
		selectedColor = ContextCompat.getColor(getContext(), Colors.cardSelected);
		defaultColor = 0x00000000; // TRANSPARENT

		accentColor = ContextCompat.getColor(getContext(), Colors.accent);

		emphasisColor = ContextCompat.getColor(getContext(), Colors.emphasis);
		iconDrawable = ContextCompat.getDrawable(getContext(), Drawables.selected);
		secondaryDrawable = ContextCompat.getDrawable(getContext(), Drawables.alert);

		// Initialize all selectable views based on initial state
		dispatchSetSelected(false);
	}

	@Override
	public void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
		// Uses the colors set in the constructor; the constructor calls it only after assigning
		// them.
		setCardBackgroundColor(selected ? selectedColor : defaultColor);
	}

}
