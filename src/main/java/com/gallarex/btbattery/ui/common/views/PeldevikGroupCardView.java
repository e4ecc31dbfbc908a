/*
 * Card view for a MoonraysGroupEntity, showing its name, group connectivity, up to four member
 * device icons, group amperage, an amperage bar chart and the last record time. setDevice drives
 * it. updateDeviceIcons flattens the group's members into device entities through
 * DeviceListVisitor, keeps those connected over BLE or a network, places one per icon slot and
 * hides the rest. updateChart passes the stats to a BarChartController, or shows an empty-chart
 * text when there are none. The chart views and their controller exist only when the inflated
 * layout has a chart.
 */
package com.gallarex.btbattery.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.BarChart;

import collections.CollectionUtils;
import collections.ListUtils;

import app.reflect.SignalStrength;

import app.battery.ConnectionState;

import app.fenvivio.PeldevikDeviceEntity;
import app.fenvivio.MoonraysGroupEntity;
import app.fenvivio.VisitableDevice;

import app.image.ConnectivityAnimations;

import app.ids.ResourceIdsB;
import app.ids.ResourceIdsC;
import app.ids.IntResourceIds;
import app.ids.StringIds;
import app.ids.StyleableAttrIds;

import app.navigation.args.BarChartController;
import app.energy.AmperageStats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import util.MapEntries;

public class PeldevikGroupCardView extends CardView {
    protected final TextView titleView;
    protected final LottieAnimationView animationView;
    protected final TextView subtitleView;
    /**
     * chart and emptyChartText stay null when the layout lacks them; updateChart then does
     * nothing.
     */
    @Nullable
    protected BarChart chart;
    @Nullable
    protected TextView emptyChartText;
    /**
     * The four device icon slots in display order, as found in the layout.
     */
    protected final List deviceIcons;
    protected final TextView footerText;
    protected final int selectedColor;
    protected final int unselectedColor;
    /**
     * Created in the constructor only when the layout has a chart; otherwise it stays null.
     */
    @Nullable
    private BarChartController chartHelper = null;

    public PeldevikGroupCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void updateChart(List<AmperageStats> stats) {
        // Both chart views are needed. If either is missing, the chart area is left unchanged.
        if (chart == null || emptyChartText == null) return;

        // With no stats the chart is made INVISIBLE, which keeps its space, and the empty text
        // takes its place.
        if (stats.isEmpty()) {
            chart.setVisibility(INVISIBLE);
            emptyChartText.setVisibility(VISIBLE);
            return;
        }

        chart.setVisibility(VISIBLE);
        emptyChartText.setVisibility(GONE);

        if (chartHelper != null) {
            chartHelper.updateData(stats);
        }
    }

    private void updateDeviceIcons(
            ConnectionState connectionState,
            Collection<VisitableDevice> entities
    ) {
        // Slots are filled in list order, starting with the four device icons.
        ArrayList<ImageView> leftOverSpots = ListUtils.newArrayList(deviceIcons);

        // For a known group state the animation view shows the group icon. For Unknown it becomes
        // a fifth slot at the end of the list.
        if (connectionState != ConnectionState.Unknown) {
            animationView.setVisibility(View.VISIBLE);
            ConnectivityAnimations.applyGroupIcon(connectionState, animationView);
        } else {
            // The group status is unknown, so the animation view is reused
            // as one more device icon slot
            leftOverSpots.add(animationView);
        }

        ArrayList<PeldevikDeviceEntity> devices = ListUtils.newArrayList();
        // DeviceListVisitor adds each member's device entity to devices, for either visited entity
        // type.
        entities.forEach(device -> visitDevices(devices, device));

        // Only connected devices get a slot, and no more than there are slots. Extra connected
        // devices are dropped in list order.
        List<PeldevikDeviceEntity> connected =
                devices.stream()
                        .filter(PeldevikGroupCardView::isConnected)
                        .limit(leftOverSpots.size())
                        .collect(Collectors.toList());

        // Pairs each kept device with its position so that updateIcon puts device i into slot i.
        List<Map.Entry<Integer, PeldevikDeviceEntity>> flatDevices = IntStream.range(
                        0,
                        connected.size()
                )
                .mapToObj(i -> pairWithIndex(connected, i))
                .collect(Collectors.toList());

        flatDevices.forEach(entry -> updateIcon(leftOverSpots, entry));

        // Slots past the last placed device are hidden. Example: with state Unknown there are five
        // slots, so three connected devices fill slots 0 to 2, and the fourth icon and the
        // animation view are hidden. With a known state and six connected devices, only four are
        // kept, all four icons are used and nothing is hidden.
        leftOverSpots.stream()
                .skip(connected.size())
                .forEach(PeldevikGroupCardView::setGone);
    }

    private void updateIconStatus(
            ConnectionState state,
            SignalStrength signalStrength,
            ImageView icon
    ) {
        icon.setVisibility(View.VISIBLE);

        int resource;
        // Only the two connected states are mapped. updateDeviceIcons filters with isConnected
        // first, so the default branch is not reached from there.
        switch (state) {
            case ConnectedToBle:
                // Over BLE the icon reflects signal strength; over a network a fixed icon is used.
                resource = ConnectivityAnimations.signalIconRes(signalStrength);
                break;
            case ConnectedToNetwork:
                resource = ResourceIdsB.networkConnectedIcon;
                break;
            default:
                throw new IllegalStateException("Unexpected status: " + state);
        }

        icon.setImageResource(resource);
    }

    private void visitDevices(List<PeldevikDeviceEntity> list, VisitableDevice device) {
        device.accept(new DeviceListVisitor(list));
    }

    private static boolean isConnected(PeldevikDeviceEntity entity) {
        return entity.getConnectivityStatus() == ConnectionState.ConnectedToBle ||
                entity.getConnectivityStatus() == ConnectionState.ConnectedToNetwork;
    }

    private static Map.Entry<Integer, PeldevikDeviceEntity> pairWithIndex(
            List<PeldevikDeviceEntity> entities,
            int index
    ) {
        return MapEntries.of(index, entities.get(index));
    }

    private void updateIcon(ArrayList<ImageView> leftOverSpots, Map.Entry<Integer, PeldevikDeviceEntity> e) {
        Integer idx = e.getKey();
        PeldevikDeviceEntity entity = e.getValue();
        ImageView slot = leftOverSpots.get(idx);

        updateIconStatus(
                entity.getConnectivityStatus(),
                entity.getSignalStrength(),
                slot
        );
    }

    private static void setGone(ImageView imageView) {
        imageView.setVisibility(GONE);
    }

    public PeldevikGroupCardView(
            @NonNull Context context,
            @Nullable
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                StyleableAttrIds.peldevikGroupCardView,
                defStyleAttr,
                IntResourceIds.peldevikGroupCardStyle
        );
        int layoutResource = a.getResourceId(StyleableAttrIds.peldevikGroupCardViewLayout, -1);
        a.recycle();

        inflate(getContext(), layoutResource, this);
        titleView = findViewById(ResourceIdsC.deviceName);
        animationView = findViewById(ResourceIdsC.connectivityAnimation);
        subtitleView = findViewById(ResourceIdsC.groupAmperage);
        chart = findViewById(ResourceIdsC.amperageChart);
        emptyChartText = findViewById(ResourceIdsC.amperageChartEmpty);
        // The four icon views, cast to ImageView, in slot order.
        deviceIcons = CollectionUtils.listOf(
                (ImageView) findViewById(ResourceIdsC.firstDeviceIcon),
                (ImageView) findViewById(ResourceIdsC.secondDeviceIcon),
                (ImageView) findViewById(ResourceIdsC.thirdDeviceIcon),
                (ImageView) findViewById(ResourceIdsC.fourthDeviceIcon)
        );
        footerText = findViewById(ResourceIdsC.lastRecordTime);

        selectedColor = ContextCompat.getColor(getContext(), StringIds.cardSelectedBackground);
        unselectedColor = Color.TRANSPARENT;
        // Runs after both colors are set, because the override reads them; the card starts
        // transparent.
        dispatchSetSelected(false);

        // Touch is turned off on the chart, and the controller is created only when a chart
        // exists.
        if (chart != null) {
            chartHelper = new BarChartController(chart);
            chart.setTouchEnabled(false);
        }
    }

    /**
     * titleView, subtitleView and footerText are used without null checks, so the layout must
     * contain them.
     */
    public void setDevice(MoonraysGroupEntity entity) {
        titleView.setText(entity.getName());
        updateDeviceIcons(entity.getConnectivityStatus(), entity.getMoonrays());
        subtitleView.setText(entity.getAmperageFormatted());
        updateChart(entity.getAmperageStats());

        String lastRecord = entity.getFormattedShortLastTime();
        // The footer shows the short last-record time, or is hidden when the group returns null
        // for it.
        if (lastRecord != null) {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(lastRecord);
        } else {
            footerText.setVisibility(GONE);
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
