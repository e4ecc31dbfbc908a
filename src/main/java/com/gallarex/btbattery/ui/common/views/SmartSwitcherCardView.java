/*
 * Renders one two-channel switch device as a card. The constructor inflates a layout chosen by a
 * styleable attribute and looks up the child views once. Each setDevice call copies a
 * SmartSwitcherDeviceEntity into those views, and taps on either switch go through
 * handleSwitchClick to a listener registered for that switch. Check state is written only by code,
 * with no checked-change listener attached, so setDevice can run repeatedly without reporting
 * changes back to callers. Selection is shown by recolouring the card background in
 * dispatchSetSelected.
 */
package com.gallarex.btbattery.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.fenvivio.SmartSwitcherDeviceEntity;
import app.image.ConnectivityAnimations;
import app.ids.IntResourceIds;
import app.ids.ResourceIdsC;
import app.ids.StringIds;
import app.ids.StyleableAttrIds;

public class SmartSwitcherCardView extends CardView {
    /**
     * Background colour while selected, resolved once from the StringIds.cardSelected colour
     * resource.
     */
    @ColorInt
    protected final int checkedColor;
    /**
     * Background colour while not selected; the constructor sets it to 0, which as an ARGB int is
     * fully transparent.
     */
    @ColorInt
    protected final int uncheckedColor;

    /**
     * The views that setDevice null-checks (typeIcon, secondaryIcon, the two actions icons and the
     * four detail rows) may be missing from the inflated layout; the rest are used without a check
     * and must exist.
     */
    protected final TextView title;
    protected final ImageView typeIcon;
    protected final TextView subtitle;
    protected final ImageView connectionIcon;
    protected final LottieAnimationView iconAnimation;
    protected final SwitchCompat switch1;
    protected final CircularProgressIndicator switch1Progress;
    protected final ImageView detail1Icon;
    protected final TextView detail1Label;
    protected final TextView detail1Value;
    protected final ImageView detail2Icon;
    protected final TextView detail2Label;
    protected final TextView detail2Value;
    protected final ImageView secondaryIcon;
    protected final TextView secondaryTitle;
    protected final SwitchCompat switch2;
    protected final CircularProgressIndicator switch2Progress;
    protected final ImageView switch1Icon;
    protected final ImageView switch2Icon;
    protected final ImageView detail3Icon;
    protected final ImageView detail4Icon;
    protected final TextView detail3Label;
    protected final TextView detail4Label;
    protected final TextView detail3Value;
    protected final TextView detail4Value;
    protected final TextView footer;
    protected final FrameLayout chartContainer;
    protected final LottieAnimationView chartAnimation;
    /**
     * One listener per switch; while a listener is null, taps on that switch keep the switch's own
     * toggle and nothing is reported.
     */
    private OnSwitchClickListener switch1Listener;
    private OnSwitchClickListener switch2Listener;

    /**
     * Passes 0 as defStyleAttr, so no theme attribute supplies a style and only the fallback style
     * resource applies.
     */
    public SmartSwitcherCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartSwitcherCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values are resolved from the XML attributes, then the defStyleAttr theme attribute, then
        // the default style resource; the layout id defaults to -1 when none of them sets it.
        TypedArray array = context.obtainStyledAttributes(attrs,
                StyleableAttrIds.smartSwitcherCardView, defStyleAttr, IntResourceIds.smartSwitcherCardStyle);
        int layoutId = array.getResourceId(StyleableAttrIds.smartSwitcherCardViewLayout, -1);
        // The TypedArray is recycled as soon as its single value is read, before inflation.
        array.recycle();
        // Inflates the chosen layout directly into this card, so every findViewById below searches
        // that layout's views.
        inflate(getContext(), layoutId, this);

        title = findViewById(ResourceIdsC.title);
        connectionIcon = findViewById(ResourceIdsC.connectionIcon);
        iconAnimation = findViewById(ResourceIdsC.iconAnimation);
        typeIcon = findViewById(ResourceIdsC.switch1TypeIcon);
        subtitle = findViewById(ResourceIdsC.switch1Name);
        switch1 = findViewById(ResourceIdsC.switch1);
        detail1Icon = findViewById(ResourceIdsC.switch1Action1Icon);
        detail1Label = findViewById(ResourceIdsC.switch1Action1);
        detail1Value = findViewById(ResourceIdsC.switch1Action1Time);
        detail2Icon = findViewById(ResourceIdsC.switch1Action2Icon);
        detail2Label = findViewById(ResourceIdsC.switch1Action2);
        detail2Value = findViewById(ResourceIdsC.switch1Action2Time);
        secondaryIcon = findViewById(ResourceIdsC.switch2TypeIcon);
        secondaryTitle = findViewById(ResourceIdsC.switch2Name);
        switch2 = findViewById(ResourceIdsC.switch2);
        switch1Icon = findViewById(ResourceIdsC.switch1ActionsIcon);
        switch2Icon = findViewById(ResourceIdsC.switch2ActionsIcon);
        detail3Icon = findViewById(ResourceIdsC.switch2Action1Icon);
        detail3Label = findViewById(ResourceIdsC.switch2Action1);
        detail3Value = findViewById(ResourceIdsC.switch2Action1Time);
        detail4Icon = findViewById(ResourceIdsC.switch2Action2Icon);
        detail4Label = findViewById(ResourceIdsC.switch2Action2);
        detail4Value = findViewById(ResourceIdsC.switch2Action2Time);
        chartContainer = findViewById(ResourceIdsC.switcherHub);
        switch1Progress = findViewById(ResourceIdsC.switch1Progress);
        switch2Progress = findViewById(ResourceIdsC.switch2Progress);
        footer = findViewById(ResourceIdsC.lastTime);
        chartAnimation = findViewById(ResourceIdsC.hubAnimation);

        this.checkedColor = ContextCompat.getColor(getContext(), StringIds.cardSelected);
        this.uncheckedColor = 0;

        // With no checked-change listener, the setChecked calls in setDevice and handleSwitchClick
        // notify nobody; user actions reach callers only through the click listeners set next.
        switch1.setOnCheckedChangeListener(null);
        switch2.setOnCheckedChangeListener(null);

        switch1.setOnClickListener(this::handleSwitchClick);
        switch2.setOnClickListener(this::handleSwitchClick);

        // Starts the card unselected, with the transparent uncheckedColor background.
        dispatchSetSelected(false);
    }

    /**
     * CompoundButton toggles its own checked state before click listeners run, so when a listener
     * is registered, the flip here restores the state the switch had before the tap. Example: the
     * switch is off, the user taps, it toggles on, this line sets it back to off, and then
     * onSwitchClicked runs. The new state is expected to come back through a later setDevice call.
     * With no listener, the tap's toggle is kept.
     */
    private void handleSwitchClick(View view) {
        if (view == switch1) {
            if (switch1Listener != null) {
                switch1.setChecked(!switch1.isChecked());
                switch1Listener.onSwitchClicked(switch1);
            }
        } else if (view == switch2) {
            if (switch2Listener != null) {
                switch2.setChecked(!switch2.isChecked());
                switch2Listener.onSwitchClicked(switch2);
            }
        }
    }

    /**
     * Skips the call entirely when the state already matches, so an unchanged value does no work
     * on the switch.
     */
    private void setCheckedSilently(CompoundButton button, boolean isChecked) {
        if (button.isChecked() == isChecked) {
            return;
        }
        button.setChecked(isChecked);
    }

    /**
     * Rewrites the card's views from entity on every call. Each optional row and icon is
     * explicitly shown or hidden and never left as it was, so the card can be rebound to another
     * device without leftover state.
     */
    public void setDevice(SmartSwitcherDeviceEntity entity) {
        // Name
        title.setText(entity.getDisplayName());

        // Notification icon + connectivity animation
        connectionIcon.setVisibility(entity.isNotificationEnabled() ? VISIBLE : GONE);
        // Connectivity status and signal strength are handed to ConnectivityAnimations, which
        // drives the Lottie view iconAnimation.
        ConnectivityAnimations.applyConnectivityIcon(entity.getConnectivityStatus(), entity.getSignalStrength(), iconAnimation);

        // Switch 1 subtitle & check state & loading
        subtitle.setText(entity.getSwitcher1Name());
        if (typeIcon != null) typeIcon.setImageResource(ConnectivityAnimations.iconForLevel(entity.getSwitcher1Icon()));

        // Check state is applied even while loading, because the switch is only hidden and shows
        // the right state once loading ends.
        setCheckedSilently(switch1, entity.isSwitcher1Enabled());
        // INVISIBLE rather than GONE keeps the switch's space, so the row does not reflow when it
        // swaps with the progress indicator. Example: a loading value of true hides the switch and
        // shows the spinner; false does the reverse.
        if (entity.isSwitch1Loading()) {
            switch1.setVisibility(INVISIBLE);
            switch1Progress.setVisibility(VISIBLE);
        } else {
            switch1.setVisibility(VISIBLE);
            switch1Progress.setVisibility(INVISIBLE);
        }

        // The actions icon appears when at least one of the two actions is non-null; with both
        // null it is removed.
        if (entity.getSwitcher1Action1() != null || entity.getSwitcher1Action2() != null) {
            if (switch1Icon != null) switch1Icon.setVisibility(VISIBLE);
        } else {
            if (switch1Icon != null) switch1Icon.setVisibility(GONE);
        }

        // Switch 1 action rows
        if (entity.getSwitcher1Action1() != null) {
            // A null action name hides that row's icon, label and time together; otherwise all
            // three are shown, and the time comes from getSwitcher1ActionTime1.
            if (detail1Icon != null) detail1Icon.setVisibility(VISIBLE);
            if (detail1Label != null) {
                detail1Label.setVisibility(VISIBLE);
                detail1Label.setText(entity.getSwitcher1Action1());
            }
            if (detail1Value != null) {
                detail1Value.setVisibility(VISIBLE);
                detail1Value.setText(entity.getSwitcher1ActionTime1());
            }
        } else {
            if (detail1Icon != null) detail1Icon.setVisibility(GONE);
            if (detail1Label != null) detail1Label.setVisibility(GONE);
            if (detail1Value != null) detail1Value.setVisibility(GONE);
        }

        // The second row follows the same rule on its own, so either row can appear without the
        // other.
        if (entity.getSwitcher1Action2() != null) {
            if (detail2Icon != null) detail2Icon.setVisibility(VISIBLE);
            if (detail2Label != null) {
                detail2Label.setVisibility(VISIBLE);
                detail2Label.setText(entity.getSwitcher1Action2());
            }
            if (detail2Value != null) {
                detail2Value.setVisibility(VISIBLE);
                detail2Value.setText(entity.getSwitcher1ActionTime2());
            }
        } else {
            if (detail2Icon != null) detail2Icon.setVisibility(GONE);
            if (detail2Label != null) detail2Label.setVisibility(GONE);
            if (detail2Value != null) detail2Value.setVisibility(GONE);
        }

        // Switch 2
        secondaryTitle.setText(entity.getSwitcher2Name());
        if (secondaryIcon != null) secondaryIcon.setImageResource(ConnectivityAnimations.iconForLevel(entity.getSwitcher2Icon()));

        // Switch 2 repeats switch 1's logic, with detail3 and detail4 as its action rows and
        // switch2Progress as its loading indicator.
        setCheckedSilently(switch2, entity.isSwitcher2Enabled());
        if (entity.isSwitch2Loading()) {
            switch2.setVisibility(INVISIBLE);
            switch2Progress.setVisibility(VISIBLE);
        } else {
            switch2.setVisibility(VISIBLE);
            switch2Progress.setVisibility(INVISIBLE);
        }

        if (entity.getSwitcher2Action1() != null || entity.getSwitcher2Action2() != null) {
            if (switch2Icon != null) switch2Icon.setVisibility(VISIBLE);
        } else {
            if (switch2Icon != null) switch2Icon.setVisibility(GONE);
        }

        // Switch 2 action rows
        if (entity.getSwitcher2Action1() != null) {
            if (detail3Icon != null) detail3Icon.setVisibility(VISIBLE);
            if (detail3Label != null) {
                detail3Label.setVisibility(VISIBLE);
                detail3Label.setText(entity.getSwitcher2Action1());
            }
            if (detail3Value != null) {
                detail3Value.setVisibility(VISIBLE);
                detail3Value.setText(entity.getSwitcher2ActionTime1());
            }
        } else {
            if (detail3Icon != null) detail3Icon.setVisibility(GONE);
            if (detail3Label != null) detail3Label.setVisibility(GONE);
            if (detail3Value != null) detail3Value.setVisibility(GONE);
        }

        if (entity.getSwitcher2Action2() != null) {
            if (detail4Icon != null) detail4Icon.setVisibility(VISIBLE);
            if (detail4Label != null) {
                detail4Label.setVisibility(VISIBLE);
                detail4Label.setText(entity.getSwitcher2Action2());
            }
            if (detail4Value != null) {
                detail4Value.setVisibility(VISIBLE);
                detail4Value.setText(entity.getSwitcher2ActionTime2());
            }
        } else {
            if (detail4Icon != null) detail4Icon.setVisibility(GONE);
            if (detail4Label != null) detail4Label.setVisibility(GONE);
            if (detail4Value != null) detail4Value.setVisibility(GONE);
        }

        // Multiplexer devices show the hub container and a second connectivity animation for the
        // hub link; other devices remove the container.
        if (entity.isMultiplexer()) {
            chartContainer.setVisibility(VISIBLE);
            ConnectivityAnimations.applyHubIcon(entity.getHubConnectivityStatus(), entity.getHubSignalStrength(), chartAnimation);
        } else {
            chartContainer.setVisibility(GONE);
        }

        // Last update time
        if (entity.getFormattedShortLastTime() != null) {
            // The footer appears only when a formatted last time exists, and is removed otherwise.
            footer.setVisibility(VISIBLE);
            footer.setText(entity.getFormattedShortLastTime());
        } else {
            footer.setVisibility(GONE);
        }
    }

    /**
     * The super call keeps passing selection to the child views; the background then becomes
     * checkedColor when selected and transparent otherwise.
     */
    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        setCardBackgroundColor(selected ? checkedColor : uncheckedColor);
    }

    /**
     * Listeners are only stored; a replacement takes effect on the next tap, and null turns off
     * reporting for that switch.
     */
    public void setSwitch1ClickListener(OnSwitchClickListener listener) { switch1Listener = listener; }
    public void setSwitch2ClickListener(OnSwitchClickListener listener) { switch2Listener = listener; }

    /**
     * Receives the tapped switch after handleSwitchClick has flipped it back, so
     * switchView.isChecked() gives the state from before the tap.
     */
    public interface OnSwitchClickListener { void onSwitchClicked(CompoundButton switchView); }
}
