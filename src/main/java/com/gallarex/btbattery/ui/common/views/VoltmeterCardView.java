/*
 * Renders one battery voltmeter as a card. The constructor inflates a layout chosen by style,
 * caches the child views, colours and the two gauge drawables, and builds a ChartHelper when the
 * layout has a chart. Each setDevice call rewrites text, icons, colours and the chart from a
 * VoltmeterDevice. It sets the gauge either to a fixed fill level or to a repeating fill
 * animation. The animation is a self-reposting Runnable kept in blinkRunnable with its step in
 * blinkRate; startBlink cancels any running loop through stopBlink before posting a new one.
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

import androidx.annotation.ColorInt;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.BarChart;

import app.fenvivio.VoltmeterDevice;
import chart.ChartConfig;
import chart.ChartHelper;
import app.image.ConnectivityAnimations;
import app.ids.IntResourceIds;
import app.ids.ResourceIdsB;
import app.ids.ResourceIdsC;
import app.ids.StringIds;
import app.ids.StringResourceIds;
import app.ids.StyleableAttrIds;
import app.reflect.MathUtils;
import app.voltmeter3.BatteryState;

import java.time.temporal.ChronoUnit;

import java.util.concurrent.TimeUnit;

public class VoltmeterCardView extends CardView {
    /**
     * Shared by all cards and passed unchanged to every ChartHelper.update call in setDevice.
     */
    private static final ChartConfig chartConfig = ChartConfig.builder()
            .unit(ChronoUnit.DAYS)
            .first(4L)
            .second(6L)
            .third(31L)
            .build();
    /**
     * Delay between gauge animation steps: 1000 ms.
     */
    private static final long blinkIntervalMs = TimeUnit.SECONDS.toMillis(1L);
    @ColorInt
    protected final int checkedColor;
    @ColorInt
    protected final int uncheckedColor;
    /**
     * Voltage text colours: activeColor while the device is alarming, inactiveColor otherwise.
     */
    @ColorInt
    protected final int inactiveColor;
    @ColorInt
    protected final int activeColor;
    protected final TextView title;
    protected final ImageView connectionIcon;
    protected final LottieAnimationView iconAnimation;
    protected final TextView valueText;
    protected final ImageView stateIcon;
    /**
     * Gauge backgrounds driven by drawable level, which holds a percentage times 100 (Drawable
     * levels run 0..10000). Both are kept at the same level, so swapping one for the other does
     * not change the fill.
     */
    protected final Drawable activeBackground;
    protected final Drawable inactiveBackground;
    protected final View gaugeView;
    protected final ImageView stateBadge;
    protected final TextView stateLabel;
    protected final TextView infoLabel;
    protected final TextView infoValue;
    protected final FrameLayout chartContainer;
    protected final BarChart chart;
    protected final TextView emptyChartText;
    protected final TextView footer;
    protected final LottieAnimationView chartAnimation;
    /**
     * Null when the layout has no chart view; setDevice checks it before updating.
     */
    private final ChartHelper chartHelper;
    /**
     * Step of the running animation (+20 or -20), or 0 when none runs; startBlink compares against
     * it so it does not restart an identical loop.
     */
    private int blinkRate;
    /**
     * The posted step lambda. blinkStep re-posts whatever this field holds, and removeCallbacks
     * needs this same instance to cancel it.
     */
    private Runnable blinkRunnable;

    public VoltmeterCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoltmeterCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Resolved in the same order as the other cards: XML attributes, the defStyleAttr theme
        // attribute, then the default style; -1 means no layout was set.
        TypedArray array = context.obtainStyledAttributes(attrs,
                StyleableAttrIds.voltmeterCardView, defStyleAttr, IntResourceIds.voltmeterCardStyle);
        int layoutId = array.getResourceId(StyleableAttrIds.voltmeterCardViewLayout, -1);
        array.recycle();
        inflate(getContext(), layoutId, this);

        title = findViewById(ResourceIdsC.title);
        connectionIcon = findViewById(ResourceIdsC.connectionIcon);
        iconAnimation = findViewById(ResourceIdsC.iconAnimation);
        valueText = findViewById(ResourceIdsC.voltage);
        stateIcon = findViewById(ResourceIdsC.alarmIcon);
        gaugeView = findViewById(ResourceIdsC.gauge);
        stateBadge = findViewById(ResourceIdsC.stateBadge);
        stateLabel = findViewById(ResourceIdsC.stateLabel);
        infoLabel = findViewById(ResourceIdsC.typeText);
        infoValue = findViewById(ResourceIdsC.capacityText);
        chartContainer = findViewById(ResourceIdsC.voltmeterHub);
        chart = findViewById(ResourceIdsC.voltageChart);
        emptyChartText = findViewById(ResourceIdsC.emptyChart);
        footer = findViewById(ResourceIdsC.lastTime);
        chartAnimation = findViewById(ResourceIdsC.hubAnimation);

        checkedColor = ContextCompat.getColor(getContext(), StringIds.cardSelected);
        uncheckedColor = 0;
        inactiveColor = ContextCompat.getColor(getContext(), StringIds.voltageNormal);
        activeColor = ContextCompat.getColor(getContext(), StringIds.voltageAlarm);
        activeBackground = ContextCompat.getDrawable(getContext(), ResourceIdsB.gaugeActive);
        inactiveBackground = ContextCompat.getDrawable(getContext(), ResourceIdsB.gaugeInactive);
        // Starts unselected with a transparent background; the colour fields it reads are assigned
        // just above.
        dispatchSetSelected(false);

        if (chart != null) {
            chartHelper = new ChartHelper(chart);
            // The chart is display-only, so touch is disabled and it ignores touch gestures.
            chart.setTouchEnabled(false);
        } else {
            chartHelper = null;
        }
    }

    // Steps the drawable level by adjustDiff, wrapping around past the 0..100 bounds.
    private static void adjustLevel(Drawable drawable, int adjustDiff) {
        // Example with adjustDiff 20 and a level already on a multiple of 20: 80 becomes 100, and
        // 100 becomes 120, which exceeds 100 and wraps to 0, so charging refills from empty. With
        // -20, 0 becomes -20 and wraps to 100, so discharging restarts from full.
        int adjustLevel = MathUtils.roundDownToMultiple(getPercent(drawable) + adjustDiff, Math.abs(adjustDiff));
        if (adjustLevel < 0) {
            adjustLevel = 100;
        } else if (adjustLevel > 100) {
            adjustLevel = 0;
        }
        setPercent(drawable, adjustLevel);
    }

    private static int getPercent(Drawable drawable) {
        // Integer division drops the part below one percent, so a level of 4550 reads as 45.
        return drawable.getLevel() / 100;
    }

    private static void setPercent(Drawable drawable, int percent) {
        // Percent 0..100 maps to the full Drawable level range 0..10000.
        drawable.setLevel(percent * 100);
    }

    /**
     * The label and the badge are set independently, each only if its view exists. An unhandled
     * enum value throws IndexOutOfBoundsException, but only when that view is present. Charging
     * and OverCharging share the charging badge, Discharging and OverDischarging share the
     * discharging one, and StandBy removes the badge.
     */
    private void applyState(BatteryState state) {
        if (stateLabel != null) {
            switch (state) {
                case Charging:
                    stateLabel.setText(StringResourceIds.stateCharging);
                    break;
                case Discharging:
                    stateLabel.setText(StringResourceIds.stateDischarging);
                    break;
                case OverCharging:
                    stateLabel.setText(StringResourceIds.stateOverCharging);
                    break;
                case OverDischarging:
                    stateLabel.setText(StringResourceIds.stateOverDischarging);
                    break;
                case StandBy:
                    stateLabel.setText(StringResourceIds.stateStandBy);
                    break;
                default:
                    throw new IndexOutOfBoundsException("Missed value: " + state);
            }
        }
        if (stateBadge != null) {
            switch (state) {
                case Charging:
                case OverCharging:
                    stateBadge.setImageResource(ResourceIdsB.iconCharging);
                    stateBadge.setVisibility(VISIBLE);
                    break;
                case Discharging:
                case OverDischarging:
                    stateBadge.setImageResource(ResourceIdsB.iconDischarging);
                    stateBadge.setVisibility(VISIBLE);
                    break;
                case StandBy:
                    stateBadge.setVisibility(GONE);
                    break;
                default:
                    throw new IndexOutOfBoundsException("Missed value: " + state);
            }
        }
    }

    /**
     * Both drawables step together, so the gauge looks the same whichever one is the background.
     * The gauge is redrawn, and whatever blinkRunnable holds is posted again after
     * blinkIntervalMs, repeating until stopBlink removes it.
     */
    private void blinkStep(int level) {
        adjustLevel(activeBackground, level);
        adjustLevel(inactiveBackground, level);
        gaugeView.invalidate();
        postDelayed(blinkRunnable, blinkIntervalMs);
    }

    private void startBlink(int level) {
        // A zero step would never move the gauge, so it is treated as a request to stop.
        if (level == 0) {
            stopBlink();
            return;
        }
        // Repeated setDevice calls with the same charging direction return here, keeping the
        // running loop and its current fill instead of restarting it.
        if (blinkRate == level) return;
        stopBlink();
        blinkRate = level;
        blinkRunnable = () -> blinkStep(level);
        // The first step runs immediately on the calling thread; later steps arrive through
        // postDelayed once a second.
        blinkRunnable.run();
    }

    private void stopBlink() {
        if (blinkRunnable != null) {
            removeCallbacks(blinkRunnable);
            blinkRunnable = null;
        }
        // Resetting to 0 ensures the next nonzero startBlink is not skipped by the equality check.
        blinkRate = 0;
    }

    public void setDevice(VoltmeterDevice device) {
        // Name
        title.setText(device.getDisplayName());
        // Voltage
        valueText.setText(device.getVoltageFormatted());

        // Gauge: Set state of charge
        if (device.isSmartSocEstimationEnabled()) {
            // The loop stops first so a pending step cannot overwrite the fill set here. The
            // active drawable is shown when the state of charge is defined and the inactive one
            // otherwise; both sit at the same level.
            stopBlink();
            setPercent(activeBackground, device.getStateOfCharge());
            setPercent(inactiveBackground, device.getStateOfCharge());
            gaugeView.setBackground(device.isDefinedStateOfCharge() ? activeBackground : inactiveBackground);
        } else {
            // Without smart estimation the gauge always uses the active drawable. Charging states
            // animate the fill up by 20 percent per second and discharging states animate it down;
            // any other state shows a fixed fill at the reported state of charge.
            gaugeView.setBackground(activeBackground);
            switch (device.getChargingState()) {
                case Charging:
                case OverCharging:
                    startBlink(20);
                    break;
                case Discharging:
                case OverDischarging:
                    startBlink(-20);
                    break;
                default:
                    stopBlink();
                    setPercent(activeBackground, device.getStateOfCharge());
                    setPercent(inactiveBackground, device.getStateOfCharge());
                    break;
            }
        }
        // Icons, animation, connectivity status
        connectionIcon.setVisibility(device.getNotificationShown() ? VISIBLE : GONE);
        ConnectivityAnimations.applyConnectivityIcon(device.getConnectivityStatus(), device.getSignalStrength(), iconAnimation);
        // The alarm flag sets both the state icon and the voltage text colour.
        stateIcon.setImageResource(device.isAlarming() ? ResourceIdsB.iconAlarm : ResourceIdsB.iconNoAlarm);
        valueText.setTextColor(device.isAlarming() ? activeColor : inactiveColor);

        // State
        applyState(device.getChargingState());

        // Type
        if (infoLabel != null) {
            infoLabel.setText(device.getTypeFormatted());
        }
        // Capacity
        if (infoValue != null) {
            infoValue.setText(device.getCapacityFormatted());
        }

        // The chart section is updated only when both the chart and its empty-state text exist.
        // Empty statistics hide the chart with INVISIBLE, which keeps its space, and show the
        // placeholder text instead.
        if (chart != null && emptyChartText != null) {
            if (device.getVoltageStats().isEmpty()) {
                chart.setVisibility(INVISIBLE);
                emptyChartText.setVisibility(VISIBLE);
            } else {
                chart.setVisibility(VISIBLE);
                emptyChartText.setVisibility(GONE);
                if (chartHelper != null) {
                    chartHelper.update(
                            device.getVoltageStats(),
                            device.getVoltageStatsPeriod(),
                            chartConfig,
                            1);
                }
            }
        }
        // Multiplexer
        if (device.isMultiplexer()) {
            // Multiplexer devices show the hub container with an animation for the hub link; other
            // devices remove it.
            chartContainer.setVisibility(VISIBLE);
            ConnectivityAnimations.applyHubIcon(device.getHubConnectivityStatus(), device.getHubSignalStrength(), chartAnimation);
        } else {
            chartContainer.setVisibility(GONE);
        }
        chartContainer.setVisibility(device.isMultiplexer() ? VISIBLE : GONE);
        // Last update time
        if (device.getFormattedShortLastTime() != null) {
            // The footer is shown only when a formatted last time exists.
            footer.setVisibility(VISIBLE);
            footer.setText(device.getFormattedShortLastTime());
        } else {
            footer.setVisibility(GONE);
        }
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        // Same rule as the switch card: checkedColor when selected, transparent otherwise, after
        // selection has been passed on to the children.
        super.dispatchSetSelected(selected);
        setCardBackgroundColor(selected ? checkedColor : uncheckedColor);
    }
}
