/*
 * Shows the chosen profile's devices as cards in a RecyclerView. Each DevicesViewState that the
 * presenter renders becomes an adapter list, a layout (rows, columns, scrolling and, for one card
 * per screen, a paging snap) and a set of menu visibilities. onCreate builds the presenter from
 * application services, wrapped in profile-scoped stores when the arguments name a profile;
 * onViewCreated attaches the fragment as the presenter's view and router, and onDestroyView
 * detaches everything before the binding is dropped. Taps open a device through the presenter or,
 * while a SelectionActionModeCallback runs, toggle it in a selection whose actions appear in the
 * bottom navigation bar. The presenter calls back to show one confirmation dialog at a time, to
 * navigate to detail and settings screens, and to launch rationale activities whose results go to
 * lifecycleView.
 */
package com.gallarex.btbattery.ui.devices;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.navigation.NavigationBarView;
import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.core.ui.RequestBluetoothPermissionActivity;
import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;
import com.gallarex.btbattery.ui.rationale.RationaleActivity;
import com.gallarex.btbattery.ui.settings.SettingsFragment;

import app.databinding.MainScreenBinding;
import app.device3.BatteryLifecycleView;
import app.device3.DeviceEditView;
import app.device3.DevicesPresenter;
import app.device3.DevicesView;
import app.device3.DevicesViewState;
import app.device3.LightControlView;
import app.device3.PeldevikSetupView;
import app.device3.UnlicensedDeviceEntity;

import app.fenvivio.BatteriesGroupEntity;
import app.fenvivio.BatteryEntity;
import app.fenvivio.Device;
import app.fenvivio.DeviceEntity;
import app.fenvivio.DeviceVisitor;
import app.fenvivio.ZalrevelPirDeviceEntity;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.MoonraysGroupEntity;
import app.fenvivio.SmartSwitcherDeviceEntity;
import app.fenvivio.VisitableDevice;
import app.fenvivio.VoltmeterDevice;

import app.device.mapping.BatteryFormatter;
import app.device.mapping.BatteryMapper;
import app.device.mapping.DeviceStateMapper;
import app.device.mapping.GroupedDeviceMapper;
import app.device.mapping.HubStatusBuilder;
import app.device.mapping.LegacyBatteryMapper;
import app.device.mapping.StatusMapper;

import app.ids.DimenResourceIds;
import app.ids.DrawableResourceIds;
import app.ids.IdResourceIds;
import app.ids.IntegerResourceIds;
import app.ids.MenuResourceIds;
import app.ids.PluralsResourceIds;
import app.ids.StringResourceIds;

import app.navigation.args.DevicesFragmentArgs;

import app.ui.SpacingItemDecoration;
import app.ui.ThrottleUtils;

import app.reflect.DeviceState;
import app.reflect.MathUtils;

import app.common.Labeled;
import app.profile.WorkspaceProfileId;
import device.DeviceCategory;

import app.devices5.BoundDeviceRepository;
import app.devices5.DeviceLookup;
import app.braromex.ControllerStore;
import app.peldevik.ProfileScopedControllerStore;
import app.battery2.ProfileBatteryStore;
import app.battery2.ProfileScopedBatteryStore;
import app.voltmeter3.ProfileScopedService;
import app.voltmeter3.ProfileStore;
import devices.model.DeviceStore;
import devices.model.FilteredDeviceStore;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Optional;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.navigation.NavDirections;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Verify;
import timber.log.Timber;

public class DevicesFragment extends DevicesFragmentHiltBase implements DeviceEditView, PeldevikSetupView, LightControlView {
    /**
     * Bundle key for the Parcelable that lifecycleView saves in onSaveInstanceState and receives
     * again in onViewCreated; its suffix is the string form of the BatteryLifecycleView Class
     * object.
     */
    private static final String STATE_KEY = "state_presenter." + BatteryLifecycleView.class;
    /**
     * Set in onCreateView and cleared as the very last step of onDestroyView; snapToView checks it
     * for null before use.
     */
    private MainScreenBinding binding;
    /**
     * Registered on the adapter in onViewCreated and unregistered in onDestroyView, so adapter
     * changes stop reaching the fragment once its view is gone.
     */
    private AdapterInvalidateObserver adapterObserver;
    private DeviceListAdapter adapter;
    /**
     * Last state passed to render. It stays null until the first render and outlives the view, so
     * a recreated view can set the title from it in onViewCreated.
     */
    private DevicesViewState viewState;
    /**
     * Not assigned in this class; onCreate calls create on it, so it has to be set before onCreate
     * runs.
     */
    protected DevicesPresenter.DevicesPresenterFactory presenterFactory;
    /**
     * Object returned by presenterFactory.create; between onViewCreated and onDestroyView the
     * fragment is attached to it as view and registered as its router.
     */
    private DevicesView devicesView;
    /**
     * Not assigned in this class; from onViewCreated on it restores and saves state, receives
     * Ready and Pause from the menu and onStopped from the activity results.
     */
    protected BatteryLifecycleView lifecycleView;
    /**
     * Configuration applied by the last updateLayout; null means none is applied yet, so the next
     * updateLayout installs a layout manager even if the settings match the old view's.
     */
    private LayoutConfiguration layoutConfiguration;
    /**
     * Present only while the layout is exactly one row by one column; every other layout scrolls
     * freely without snapping.
     */
    private PagerSnapHelper snapHelper;
    /**
     * Non-null while a selection is running; createClickListener and onPrepareOptionsMenu read it
     * to pick toggle behavior and to hide the Select item.
     */
    private SelectionActionModeCallback selectionCallback;
    /**
     * The one dialog this fragment keeps; every method here that builds an AlertDialog dismisses
     * the previous one first.
     */
    private AlertDialog dialog;
    /**
     * Throttled menu handler built once in onCreate, so its throttling spans successive clicks
     * handled by onOptionsItemSelected.
     */
    private Function menuItemFunction;
    /**
     * Both items stay null until onCreateOptionsMenu; the visibility updaters return early until
     * then.
     */
    private MenuItem readyMenuItem;
    private MenuItem pausedMenuItem;
    /**
     * Set by the presenter through setBusy; while true the Ready item is hidden.
     */
    private boolean busy;
    /**
     * Kept as one instance so onDestroyView can remove a pending post of it with removeCallbacks,
     * which matches by identity.
     */
    private final Runnable refreshRunnable;
    /**
     * Each launcher hands its ActivityResult to the matching on...Result method near the end of
     * the class.
     */
    private final ActivityResultLauncher<Intent> bluetoothRationaleLauncher;
    private final ActivityResultLauncher<Intent> requestBluetoothLauncher;
    private final ActivityResultLauncher<Intent> batteryOptimizationLauncher;
    private final ActivityResultLauncher<Intent> exactAlarmsLauncher;
    private final ActivityResultLauncher<Intent> zalrevelPirLauncher;
    private final ActivityResultLauncher<Intent> notificationLauncher;

    /**
     * Every launcher is registered in the constructor because the Activity Result API requires
     * registration before the fragment is created; a later registration is rejected with an
     * IllegalStateException.
     */
    public DevicesFragment() {
        refreshRunnable = () -> snapToView();
        bluetoothRationaleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onBluetoothRationaleResult((ActivityResult) result));
        requestBluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onBluetoothEnableResult((ActivityResult) result));
        batteryOptimizationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onBatteryOptimizationResult((ActivityResult) result));
        exactAlarmsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onExactAlarmsResult((ActivityResult) result));
        zalrevelPirLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onZalrevelPirResult((ActivityResult) result));
        notificationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onNotificationResult((ActivityResult) result));
    }

    /**
     * True only for a non-null, licensed device of type Battery whose DeviceEntity is a group. An
     * UnlicensedDeviceEntity wrapper is rejected before its type is read, and the cast assumes any
     * other Battery-type device is a DeviceEntity.
     */
    private static boolean isFenviVio(Device device) {
        if (device instanceof UnlicensedDeviceEntity) {
            return false;
        }
        return device != null && device.getDeviceType() == DeviceCategory.Battery
                && ((DeviceEntity) device).isGroup();
    }

    /**
     * Raw Guava predicate over objects, used by SelectionActionModeCallback.allSelectedMatch to
     * decide whether the battery-group item is shown.
     */
    private static Predicate fenviVioFilter() {
        return device -> isFenviVio((Device) device);
    }

    /**
     * Decides whether a device counts as configurable in the selection bar. For single batteries,
     * switchers and voltmeters it is the device's multiplexer flag; for a PeldevikBoostEntity or
     * PeldevikEntity it is the flag of the wrapped DeviceEntity. Unlicensed wrappers, battery
     * groups, MoonraysGroupEntity and ZalrevelPir give false, and any other type throws
     * IllegalStateException. A null device throws NullPointerException at getDeviceType, because
     * instanceof is false for null.
     */
    private static boolean isConfigurable(Device device) {
        if (device instanceof UnlicensedDeviceEntity) {
            return false;
        }
        switch (device.getDeviceType()) {
            case Battery:
                DeviceEntity entity = (DeviceEntity) device;
                if (entity.isGroup()) {
                    return false;
                }
                return entity.isMultiplexer();

            case PeldevikController:
                // Within PeldevikController the boost and group subclasses are tested first;
                // whatever remains is cast to PeldevikEntity.
                if (device instanceof PeldevikBoostEntity) {
                    return ((PeldevikBoostEntity) device).getDeviceEntity().isMultiplexer();
                }
                else if (device instanceof MoonraysGroupEntity) {
                    return false;
                }
                return ((PeldevikEntity) device).getDeviceEntity().isMultiplexer();

            case Switcher:
                return ((SmartSwitcherDeviceEntity) device).isMultiplexer();

            case Voltmeter:
                return ((VoltmeterDevice) device).isMultiplexer();

            case ZalrevelPir:
                return false;

            default:
                throw new IllegalStateException("Unexpected type: " + device.getDeviceType());
        }
    }

    /**
     * Together with notConfigurableFilter this splits a selection: the list item needs every
     * selected device to pass this one, the details item every device to pass its negation, so a
     * mixed selection gets neither.
     */
    private static Predicate configurableFilter() {
        return device -> isConfigurable((Device) device);
    }

    private static Predicate notConfigurableFilter() {
        return Predicates.not(configurableFilter());
    }

    /**
     * True for any non-null device that is not an UnlicensedDeviceEntity wrapper; a single such
     * selection offers the status item.
     */
    private static boolean isPresentDevice(Device device) {
        return device != null && !(device instanceof UnlicensedDeviceEntity);
    }

    private static Predicate presentDeviceFilter() {
        return device -> isPresentDevice((Device) device);
    }

    /**
     * Matches the peldevik-group item's target, a selected MoonraysGroupEntity.
     */
    private static boolean isMoonraysGroup(Device device) {
        return device instanceof MoonraysGroupEntity;
    }

    private static Predicate moonraysGroupFilter() {
        return device -> isMoonraysGroup((Device) device);
    }

    /**
     * Counterpart of isFenviVio for Battery-type devices that are not groups; a selection made
     * only of these offers the batch item.
     */
    private static boolean isSingleBattery(Device device) {
        if (device instanceof UnlicensedDeviceEntity) {
            return false;
        }
        return device != null && device.getDeviceType() == DeviceCategory.Battery
                && !((DeviceEntity) device).isGroup();
    }

    private static Predicate singleBatteryFilter() {
        return device -> isSingleBattery((Device) device);
    }

    /**
     * The other way to offer the batch item: every selected device implements VisitableDevice.
     */
    private static boolean isVisitable(Device device) {
        return device instanceof VisitableDevice;
    }

    private static Predicate visitableFilter() {
        return device -> isVisitable((Device) device);
    }

    /**
     * createClickListener reads selectionCallback when it runs, so the adapter's listener has to
     * be rebuilt each time a selection starts or ends.
     */
    private void refreshClickListener() {
        adapter.setClickListener(createClickListener());
    }

    /**
     * Recomputes the layout from the current state and returns early when it equals the applied
     * one, so a render that changes nothing keeps the current layout manager and snap helper.
     * Otherwise it swaps the layout manager, detaches the old PagerSnapHelper and attaches a new
     * one only for a 1x1 layout. Example: a card size whose resources give rows 1 and columns 1
     * yields a horizontal, scrollable configuration, an ExpandedLinearLayoutManager and a pager
     * snap.
     */
    private void updateLayout() {
        LayoutConfiguration newConfiguration = createLayoutConfiguration();
        if (newConfiguration.equals(layoutConfiguration)) {
            return;
        }
        Timber.tag("adaptive").v("New layout: %s", newConfiguration);
        layoutConfiguration = newConfiguration;

        RecyclerView.LayoutManager layoutManager = createLayoutManager(newConfiguration);
        binding.recyclerView.setLayoutManager(layoutManager);

        SnapHelper currentSnapHelper = this.snapHelper;
        if (currentSnapHelper != null) {
            // Attaching null removes the old helper's fling and scroll listeners from the
            // RecyclerView before the field is dropped.
            currentSnapHelper.attachToRecyclerView(null);
            this.snapHelper = null;
        }
        if (newConfiguration.rows == 1 && newConfiguration.columns == 1) {
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(binding.recyclerView);
        }
    }

    /**
     * Moves the pager onto the card the snap helper picks when the list rests between cards. It
     * does nothing without a snap helper or binding, when there is no layout manager or snap view,
     * when that view has no adapter position, or when the distance is zero on both axes. Example:
     * a snap distance of {120, 0} scrolls smoothly 120 pixels along x.
     */
    private void snapToView() {
        if (snapHelper != null && binding != null) {
            RecyclerView.LayoutManager layoutManager = binding.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            View snapView = snapHelper.findSnapView(layoutManager);
            if (snapView == null) {
                return;
            }
            int position = binding.recyclerView.getChildAdapterPosition(snapView);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int[] snapDistance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView);
            if (snapDistance != null && (snapDistance[0] != 0 || snapDistance[1] != 0)) {
                binding.recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
            }
        }
    }

    /**
     * Posting defers the snap to a later turn of the UI thread's message queue instead of running
     * it inside the current callback; without a 1x1 snap helper nothing is posted.
     */
    private void scheduleSnap() {
        if (snapHelper == null) {
            return;
        }
        binding.recyclerView.post(refreshRunnable);
    }

    /**
     * Starts an empty selection from the Select item. Any running selection ends first, so one
     * callback at a time drives the bottom bar; the field is set before startActionMode because
     * onCreateActionMode reads it when it swaps the tap listener.
     */
    private void startSelectionMode() {
        finishActionMode();
        selectionCallback = new SelectionActionModeCallback();
        binding.recyclerView.startActionMode(selectionCallback);
    }

    /**
     * Long-press entry: the pressed device is preselected, and onCreateActionMode highlights it in
     * the adapter.
     */
    private void startSelectionWith(Device device, int position) {
        finishActionMode();
        selectionCallback = new SelectionActionModeCallback(device);
        binding.recyclerView.startActionMode(selectionCallback);
    }

    /**
     * Builds the empty-list message; when disabled devices exist, a second linked paragraph
     * follows after two line separators. LinkMovementMethod is needed for taps on the
     * ClickableSpans to reach their onClick.
     */
    private void updateTitleText(boolean containsDisabledDevices) {
        CharSequence text;
        if (containsDisabledDevices) {
            text = TextUtils.concat(firstLinkText(), System.getProperty("line.separator"), System.getProperty("line.separator"), secondLinkText());
        } else {
            text = firstLinkText();
        }
        binding.titleText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.titleText.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * Loads the message and its link phrase and puts the span over the phrase's first occurrence.
     * Example: message "No devices. Add one" with phrase "Add one" gives index 12 and a span from
     * 12 to 19. The phrase must occur in the message, since indexOf returns -1 otherwise and the
     * range would start before the text.
     */
    private CharSequence linkText(int textId, int linkText, ClickableSpan clickableSpan) {
        String str = getString(textId);
        String linkStr = getString(linkText);
        int startIndex = str.indexOf(linkStr);
        SpannableString styledText = new SpannableString(str);
        styledText.setSpan(clickableSpan, startIndex, startIndex + linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    /**
     * Link inside the empty-list message; tapping it opens the connections screen.
     */
    private CharSequence firstLinkText() {
        return linkText(StringResourceIds.devices_empty_message, StringResourceIds.devices_empty_message_link, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                navigateToConnections();
            }
        });
    }

    /**
     * Link inside the disabled-devices paragraph; tapping it opens the list of disabled devices.
     */
    private CharSequence secondLinkText() {
        return linkText(StringResourceIds.devices_disabled_message, StringResourceIds.devices_disabled_message_link, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                navigateToDisabledDevices();
            }
        });
    }

    /**
     * Ends any selection before leaving the screen, then navigates with the generated connections
     * action.
     */
    private void navigateToConnections() {
        finishActionMode();
        BatteryProfile.ActionConnections action = BatteryProfile.connections();
        findNavController().navigate(action);
    }

    private void navigateToDisabledDevices() {
        NavDirections action = BatteryProfile.otherActionWithoutArguments();
        findNavController().navigate(action);
    }

    /**
     * Ready is visible exactly when the presenter has not marked the screen busy.
     */
    private void updateReadyMenuVisibility() {
        if (readyMenuItem == null) {
            return;
        }
        readyMenuItem.setVisible(!busy);
    }

    /**
     * Needs both the menu item and a rendered state; the Pause item then follows the state's
     * allow-missing-internet flag.
     */
    private void updatePausedMenuVisibility() {
        if (pausedMenuItem == null) {
            return;
        }
        if (viewState == null) {
            return;
        }
        pausedMenuItem.setVisible(viewState.isAllowMissingInternetConnection());
    }

    /**
     * Outside a selection, a tap reaches here through the throttled listener and opens the device.
     */
    private void onDeviceSelected(Device entity, Integer position) {
        showDeviceDetails(entity);
    }

    /**
     * Static bridges that let code holding a fragment reference reach the private tap and menu
     * handlers.
     */
    public static void handleDeviceClick(DevicesFragment fragment, Device entity, Integer position) {
        fragment.onDeviceSelected(entity, position);
    }

    public static Boolean handleMenuItem(DevicesFragment fragment, MenuItem item) {
        return fragment.handleMenuItem(item);
    }

    /**
     * A tap on a card's switch passes the device label and the int value from the adapter to the
     * presenter's showCount.
     */
    private void onDeviceSecondaryAction(Device device, int value) {
        devicesView.showCount(device.getLabel(), value);
    }

    /**
     * Picks the tap behavior from the callback present at build time. Without a selection, taps
     * are wrapped by ThrottleUtils.throttleBiConsumer and then open the device; during a
     * selection, taps toggle membership. The listener captures that callback, which is why
     * refreshClickListener rebuilds it whenever selectionCallback changes.
     */
    private DeviceListAdapter.OnItemClickListener createClickListener() {
        SelectionActionModeCallback callback = this.selectionCallback;
        DeviceListAdapter.OnItemClickListener listener;
        if (callback == null) {
            BiConsumer consumer = ThrottleUtils.throttleBiConsumer(
                    (device, position) -> onDeviceSelected((Device) device, (Integer) position));
            listener = consumer::accept;
        } else {
            listener = callback::toggleSelection;
        }
        return listener;
    }

    /**
     * Maps a configuration to a layout manager. With at most one row and one column, a scrollable
     * 1x1 gets ExpandedLinearLayoutManager, other scrollable cases LinearLayoutManager,
     * non-scrollable ones ProportionalLinearLayoutManager. Larger grids get FixedGridLayoutManager
     * with the columns and rows when scrollable, else ProportionalQuadroGridLayoutManager.
     * createLayoutConfiguration always marks 1x1 as scrollable, so a 1x1 layout from it lands on
     * ExpandedLinearLayoutManager.
     */
    private RecyclerView.LayoutManager createLayoutManager(LayoutConfiguration params) {
        if (params.rows <= 1 && params.columns <= 1) {
            if (params.rows == 1 && params.columns == 1 && params.scrollable) {
                return new ExpandedLinearLayoutManager(requireContext(), params.orientation, false);
            }
            return params.scrollable
                    ? new LinearLayoutManager(requireContext(), params.orientation, false)
                    : new ProportionalLinearLayoutManager(params.orientation);
        }
        return params.scrollable
                ? new FixedGridLayoutManager(requireContext(), params.columns, params.rows, params.orientation)
                : new ProportionalQuadroGridLayoutManager();
    }

    /**
     * Derives the layout from the card size. Sizes 0 to 3 read their column and row counts from
     * integer resources, and any other size throws IllegalStateException. Without a state the size
     * defaults to 3, yet the device count below reads viewState as well; both callers, render and
     * the adapter observer, run after render has stored a state.
     */
    private LayoutConfiguration createLayoutConfiguration() {
        int rows;
        int columns;
        int deviceCardSize = viewState != null ? viewState.getDeviceCardSize() : 3;
        switch (deviceCardSize) {
            case 0: {
                columns = getResources().getInteger(IntegerResourceIds.columns_card_size_0);
                rows = getResources().getInteger(IntegerResourceIds.rows_card_size_0);
                break;
            }
            case 1: {
                columns = getResources().getInteger(IntegerResourceIds.columns_card_size_1);
                rows = getResources().getInteger(IntegerResourceIds.rows_card_size_1);
                break;
            }
            case 2: {
                columns = getResources().getInteger(IntegerResourceIds.columns_card_size_2);
                rows = getResources().getInteger(IntegerResourceIds.rows_card_size_2);
                break;
            }
            case 3: {
                columns = getResources().getInteger(IntegerResourceIds.columns_card_size_3);
                rows = getResources().getInteger(IntegerResourceIds.rows_card_size_3);
                break;
            }
            default: {
                throw new IllegalStateException("Unexpected card size: " + deviceCardSize);
            }
        }

        // Only a single card per screen pages sideways; every other layout scrolls vertically.
        int orientation = rows == 1 && columns == 1 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
        LayoutConfiguration.LayoutConfigurationBuilder configuration = LayoutConfiguration.builder().columns(columns).rows(rows).orientation(orientation);

        // Scrolling is switched off only for card size 3 with few devices. For at most one row and
        // column, excluding exactly 1x1, the count must be below the scrollable_devices_threshold
        // resource; for grids it must be at most 4. Example: if size 3 gave 2 columns by 2 rows, 4
        // devices fill a non-scrolling ProportionalQuadroGridLayoutManager, and a fifth makes it a
        // scrollable FixedGridLayoutManager.
        int devicesCount = viewState.getDevices().size();
        if (rows <= 1 && columns <= 1
                ? (rows != 1 || columns != 1) && deviceCardSize == 3
                        && devicesCount < getResources().getInteger(IntegerResourceIds.scrollable_devices_threshold)
                : deviceCardSize == 3 && devicesCount <= 4) {
            configuration.scrollable(false);
        } else {
            configuration.scrollable(true);
        }
        return configuration.build();
    }

    /**
     * Pull-to-refresh asks the presenter to reload and hides the spinner at once instead of
     * waiting for the result.
     */
    private void refreshDevices() {
        devicesView.onLoading();
        binding.refreshLayout.setRefreshing(false);
    }

    /**
     * The positive buttons of the confirmation dialogs land in these handlers; each ends any
     * selection and passes the dialog's device to the matching presenter call.
     */
    private void onScheduleClicked(ZalrevelPirDeviceEntity entity, DialogInterface dialog, int which) {
        finishActionMode();
        devicesView.showCountdownDuration(entity);
    }

    private void onBatteryClicked(MoonraysGroupEntity entity, DialogInterface dialog, int which) {
        finishActionMode();
        devicesView.showButtonChoice(entity);
    }

    private void onGroupClicked(SmartSwitcherDeviceEntity entity, DialogInterface dialog, int which) {
        finishActionMode();
        devicesView.showGroups(entity);
    }

    private void onStatusClicked(VoltmeterDevice entity, DialogInterface dialog, int which) {
        finishActionMode();
        devicesView.showBatteryDevice(entity);
    }

    /**
     * Dismisses the dialog only while it is still showing; the reference is kept, and
     * onDestroyView clears it.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Opens a tapped device: an UnlicensedDeviceEntity is first replaced by the entity it holds,
     * then the type picks the presenter call. Battery groups go to showAlerts with their group and
     * single batteries to showInternetConnection with their battery; a MoonraysGroupEntity goes to
     * showGroup and other peldevik controllers are cast to VisitableDevice. Unknown types throw
     * IllegalStateException.
     */
    private void showDeviceDetails(Device device) {
        Device selectedDevice = device;
        UnlicensedDeviceEntity unlicensed = (UnlicensedDeviceEntity) MathUtils.castIfInstance(selectedDevice, UnlicensedDeviceEntity.class);
        if (unlicensed != null) {
            selectedDevice = unlicensed.getEntity();
        }

        switch (selectedDevice.getDeviceType()) {
            case Battery: {
                DeviceEntity deviceEntity = (DeviceEntity) selectedDevice;
                if (deviceEntity.isGroup()) {
                    devicesView.showAlerts(deviceEntity.getGroup());
                }
                else {
                    devicesView.showInternetConnection(deviceEntity.getBattery());
                }
                break;
            }
            case PeldevikController: {
                if (selectedDevice instanceof MoonraysGroupEntity) {
                    devicesView.showGroup((MoonraysGroupEntity) selectedDevice);
                }
                else {
                    devicesView.showSelectedButton((VisitableDevice) selectedDevice);
                }
                break;
            }
            case Switcher: {
                devicesView.showSelectedGroup((SmartSwitcherDeviceEntity) selectedDevice);
                break;
            }
            case Voltmeter: {
                devicesView.showDeviceStatus((VoltmeterDevice) selectedDevice);
                break;
            }
            case ZalrevelPir: {
                devicesView.showInstalledCountdown((ZalrevelPirDeviceEntity) selectedDevice);
                break;
            }
            default: {
                throw new IllegalStateException("Unexpected type: " + selectedDevice.getDeviceType());
            }
        }
    }

    /**
     * Finishes every mode of the current callback; each finish runs onDestroyActionMode, which
     * clears the highlights and the bottom bar. Clearing the field here as well also covers a
     * callback whose mode was never created.
     */
    private void finishActionMode() {
        if (selectionCallback != null) {
            selectionCallback.finishAll();
            selectionCallback = null;
        }
    }

    /**
     * Returns the profile this screen is scoped to, or null for no scoping. An explicit profile id
     * in the arguments wins; without one, a true use-active flag takes the primary profile from
     * deviceState if findPrimary finds one. Missing arguments, or a false flag, give null.
     */
    public static WorkspaceProfileId resolveProfileId(DevicesFragmentArgs arguments, DeviceState deviceState) {
        if (arguments == null) {
            return null;
        }
        ParcelableWorkspaceProfileId profileId = arguments.getWorkspaceProfileId();
        if (profileId == null) {
            return arguments.getUseActiveWorkspaceProfile()
                    ? (WorkspaceProfileId) deviceState.findPrimary().orElse(null)
                    : null;
        }
        return profileId.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabling the options menu makes the framework call onCreateOptionsMenu and
        // onPrepareOptionsMenu for this fragment.
        this.setHasOptionsMenu(true);

        MainApplication mainApplication = MainApplication.from(requireContext());

        // These five stores are the ones rescoped below; the presenter's other dependencies come
        // straight from the application.
        ProfileStore profileStore = mainApplication.getReportGenerator();
        DeviceLookup deviceLookup = mainApplication.getReadingStore();
        ControllerStore controllerStore = mainApplication.getNotificationRegistry();
        ProfileBatteryStore batteryStore = mainApplication.getStateMachine();
        DeviceStore deviceStore = mainApplication.getSettingsStore();

        // Arguments are parsed only when present; without them resolveProfileId returns null and
        // the five stores stay unscoped.
        WorkspaceProfileId targetProfileId = resolveProfileId(
                getArguments() != null ? DevicesFragmentArgs.fromBundle(getArguments()) : null,
                mainApplication.getConnectionManager());
        // Each store is replaced by a wrapper built from the resolved id and the original store,
        // and the presenter receives the wrappers in their place.
        if (targetProfileId != null) {
            profileStore = new ProfileScopedService(targetProfileId, profileStore);
            deviceLookup = new BoundDeviceRepository(targetProfileId, deviceLookup);
            controllerStore = new ProfileScopedControllerStore(targetProfileId, controllerStore);
            batteryStore = new ProfileScopedBatteryStore(targetProfileId, batteryStore);
            deviceStore = new FilteredDeviceStore(targetProfileId, deviceStore);
        }

        // The mappers are built fresh here: each gets its own BatteryFormatter, and
        // DeviceStateMapper and GroupedDeviceMapper each get their own BatteryMapper built with
        // the possibly scoped batteryStore. HubStatusBuilder takes the possibly scoped
        // profileStore.
        devicesView = presenterFactory.create(
                mainApplication.getBluetoothGateway(),
                mainApplication.getFileStore(),
                mainApplication.getStateMachine(),
                batteryStore,
                mainApplication.getNotificationRegistry(),
                controllerStore,
                deviceLookup,
                profileStore,
                mainApplication.getSyncManager(),
                deviceStore,
                mainApplication.getRetryPolicy(),
                mainApplication.getAnalyticsTracker(),
                mainApplication.getDeviceState(),
                mainApplication.getNetworkMonitor(),
                mainApplication.getBatteryService(),
                new DeviceStateMapper(
                        mainApplication.getRetryPolicy(),
                        new BatteryMapper(
                                mainApplication.getBatteryMonitor(),
                                mainApplication.getSensorRegistry(),
                                batteryStore,
                                mainApplication.getRetryPolicy(),
                                mainApplication.getWorkScheduler(),
                                mainApplication.getConnectionManager(),
                                mainApplication.getEventBus(),
                                mainApplication.getRealtimeSource(),
                                new BatteryFormatter(requireContext()),
                                mainApplication.getCrashReporter()
                        ),
                        mainApplication.getConnectionManager(),
                        new BatteryFormatter(requireContext())
                ),
                new GroupedDeviceMapper(
                        mainApplication.getRetryPolicy(),
                        batteryStore,
                        mainApplication.getCacheManager(),
                        new BatteryMapper(
                                mainApplication.getBatteryMonitor(),
                                mainApplication.getSensorRegistry(),
                                batteryStore,
                                mainApplication.getRetryPolicy(),
                                mainApplication.getWorkScheduler(),
                                mainApplication.getConnectionManager(),
                                mainApplication.getEventBus(),
                                mainApplication.getRealtimeSource(),
                                new BatteryFormatter(requireContext()),
                                mainApplication.getCrashReporter()
                        ),
                        mainApplication.getConnectionManager(),
                        new BatteryFormatter(requireContext())
                ),
                new LegacyBatteryMapper(
                        mainApplication.getBatteryMonitor(),
                        mainApplication.getSensorRegistry(),
                        mainApplication.getDeviceState(),
                        mainApplication.getWorkScheduler(),
                        mainApplication.getCrashReporter(),
                        mainApplication.getEventBus(),
                        mainApplication.getRealtimeSource(),
                        new BatteryFormatter(requireContext()),
                        getResources()
                ),
                new HubStatusBuilder(
                        mainApplication.getDataCollector(),
                        mainApplication.getBatteryMonitor(),
                        mainApplication.getSensorRegistry(),
                        profileStore,
                        mainApplication.getWorkScheduler(),
                        mainApplication.getCrashReporter(),
                        mainApplication.getEventBus(),
                        mainApplication.getRealtimeSource(),
                        new BatteryFormatter(requireContext()),
                        getResources()
                ),
                new StatusMapper(
                        mainApplication.getNetworkMonitor(),
                        mainApplication.getSensorRegistry(),
                        mainApplication.getCrashReporter(),
                        mainApplication.getEventBus(),
                        mainApplication.getRealtimeSource(),
                        new BatteryFormatter(requireContext())
                ),
                mainApplication.getPermissionsChecker()
        );
        // The lambda delegates to handleMenuItem, whose Boolean, as passed back by the throttled
        // function, becomes the return value of onOptionsItemSelected for the three items it
        // handles.
        menuItemFunction = ThrottleUtils.throttleFunction(item -> handleMenuItem((MenuItem) item), Boolean.TRUE);
    }

    /**
     * Keeps the Ready and Pause items so later setBusy and render calls can toggle them without
     * rebuilding the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResourceIds.menu_devices, menu);
        readyMenuItem = menu.findItem(IdResourceIds.action_ready);
        pausedMenuItem = menu.findItem(IdResourceIds.action_pause);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container, because the fragment framework adds the returned root
        // view itself.
        binding = MainScreenBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Teardown runs in an order that matters: pending snap posts, the dialog and the selection go
     * first while the binding and adapter still exist; then the fragment detaches from
     * lifecycleView and the presenter, the adapter observer is unregistered, and the binding is
     * dropped only after super.
     */
    @Override
    public void onDestroyView() {
        releaseNavigation();

        binding.recyclerView.removeCallbacks(refreshRunnable);

        dismissDialog();
        dialog = null;

        // A selection still running (another page opened over it) ends while its highlights, the
        // click listener and the bottom bar it resets are still there.
        finishActionMode();

        lifecycleView.detachView(this);

        devicesView.removeRouter(this);
        devicesView.detachView(this);

        adapter.unregisterAdapterDataObserver(adapterObserver);
        adapter = null;
        adapterObserver = null;

        // Cleared so the next view's first updateLayout installs a manager on its new RecyclerView
        // even when the configuration has not changed.
        layoutConfiguration = null;

        // Detaches the helper from the RecyclerView that is about to be discarded.
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
            snapHelper = null;
        }

        super.onDestroyView();

        binding = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Select is offered only when no selection runs and the adapter has items; the adapter
        // observer invalidates the menu on list changes so this check reruns.
        boolean canSelect = selectionCallback == null && adapter.getItemCount() != 0;
        menu.findItem(IdResourceIds.action_select).setVisible(canSelect);

        updateReadyMenuVisibility();
        updatePausedMenuVisibility();
    }

    /**
     * Wires a fresh view to the presenter. When a state survived from an earlier view, the title
     * is set from it now; otherwise render sets it on the first state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (viewState != null) {
            // A null title in the state falls back to the devices_title string.
            requireActivity().setTitle(viewState.getTitle() != null ? viewState.getTitle() : getString(StringResourceIds.devices_title));
        }
        updateTitleText(viewState != null && viewState.isContainsDisabledDevices());

        adapter = new DeviceListAdapter(getResources());
        // Long press starts a preselected selection, taps go through createClickListener, and the
        // card switch goes to onDeviceSecondaryAction.
        adapter.setLongClickListener((e, i) -> startSelectionWith(e, i));
        adapter.setClickListener(createClickListener());
        adapter.setSwitchClickListener((e, i) -> onDeviceSecondaryAction(e, i));

        adapterObserver = new AdapterInvalidateObserver();
        adapter.registerAdapterDataObserver(adapterObserver);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(DimenResourceIds.device_spacing)));

        // With change animations off, a card whose data changes is rebound in place without the
        // default cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) MathUtils.castIfInstance(binding.recyclerView.getItemAnimator(), SimpleItemAnimator.class);
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }

        // The adapter and its observer are set up before the presenter is attached, because render
        // uses the adapter.
        devicesView.attachView(this);
        devicesView.setRouter(this);

        Parcelable state = null;
        // A missing key leaves the state null, and restoreState receives that null as well.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY)) {
            state = savedInstanceState.getParcelable(STATE_KEY);
        }
        lifecycleView.restoreState(this, state);

        binding.refreshLayout.setOnRefreshListener(() -> {
            refreshDevices();
        });
    }

    /**
     * When the view is recreated from saved state a snap is posted; it has an effect only if a 1x1
     * snap helper is already installed.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            scheduleSnap();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is stored when lifecycleView returns null; onViewCreated then passes null to
        // restoreState.
        Parcelable state = lifecycleView.saveState();
        if (state != null) {
            outState.putParcelable(STATE_KEY, state);
        }
    }

    /**
     * Applies a state. The empty-list message is rebuilt only on the first state or when the
     * disabled-devices flag flips, and the activity title is set only from the first state. The
     * new state is stored before updateLayout, which reads its card size and device count; the
     * card size reaches the adapter before the list is submitted.
     */
    @Override
    public void render(DevicesViewState viewState) {
        DevicesViewState previousState = this.viewState;
        if (previousState == null || previousState.isContainsDisabledDevices() != viewState.isContainsDisabledDevices()) {
            updateTitleText(viewState.isContainsDisabledDevices());
        }
        if (this.viewState == null) {
            requireActivity().setTitle(viewState.getTitle() != null ? viewState.getTitle() : getString(StringResourceIds.devices_title));
        }
        this.viewState = viewState;
        adapter.setCardSize(viewState.getDeviceCardSize());
        updateLayout();
        adapter.submitList(this.viewState.getDevices());
        // The empty-list message shows only while the state holds no devices.
        binding.titleText.setVisibility(this.viewState.getDevices().isEmpty() ? View.VISIBLE : View.GONE);
        // Pull-to-refresh is available only when the state allows reconnecting disconnected
        // devices.
        binding.refreshLayout.setEnabled(this.viewState.isAllowReconnectDisconnectedDevices());
        updatePausedMenuVisibility();
        // A selection is prepared again on each state, so its actions follow the state's rules.
        if (selectionCallback != null) {
            selectionCallback.activeModes.forEach(ActionMode::invalidate);
        }
    }

    @Override
    public void setBusy(boolean busy) {
        // Stored so updateReadyMenuVisibility can reapply it after the menu is recreated.
        this.busy = busy;
        updateReadyMenuVisibility();
    }

    /**
     * Confirms an action on several devices with plural strings picked by the count, which also
     * fills the message. Positive passes the collection to the presenter, neutral opens the
     * disabled-devices list, negative only closes. Example: three devices select the plural form
     * for 3 and put 3 into the message.
     */
    @Override
    public void onDeviceDetails(Collection devices) {
        dismissDialog();
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(getResources().getQuantityString(PluralsResourceIds.devices_dialog_title, devices.size()))
                .setMessage(getResources().getQuantityString(PluralsResourceIds.devices_dialog_message, devices.size(), devices.size()))
                .setPositiveButton(StringResourceIds.devices_dialog_positive, (d, which) -> onDevicesConfirmed(devices, d, which))
                .setNegativeButton(StringResourceIds.devices_dialog_negative, null)
                .setNeutralButton(StringResourceIds.devices_dialog_neutral, (d, which) -> onNavigateConfirmed(d, which))
                .show();
    }

    private void onDevicesConfirmed(Collection devices, DialogInterface dialog, int which) {
        finishActionMode();
        devicesView.showGroupDevices(devices);
    }

    private void onNavigateConfirmed(DialogInterface dialog, int which) {
        finishActionMode();
        navigateToDisabledDevices();
    }

    /**
     * Handles Select, Ready and Pause and returns FALSE for anything else; Ready and Pause are
     * reported to lifecycleView rather than the presenter.
     */
    private Boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == IdResourceIds.action_select) {
            startSelectionMode();
        }
        else if (item.getItemId() == IdResourceIds.action_ready) {
            lifecycleView.onReady();
        }
        else if (item.getItemId() == IdResourceIds.action_pause) {
            lifecycleView.onPaused();
        }
        else {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only these three ids go through the throttled function, whose result is cast to Boolean
        // and returned; other ids fall through to the framework.
        if (item.getItemId() == IdResourceIds.action_select || item.getItemId() == IdResourceIds.action_ready
                || item.getItemId() == IdResourceIds.action_pause) {
            return (Boolean) menuItemFunction.apply(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The group name is HTML-escaped before it enters the message, which is parsed as HTML: a name
     * "A&B" becomes "A&amp;B" and displays as "A&B", so markup characters in names show literally.
     */
    @Override
    public void showAlertDialog(BatteriesGroupEntity group) {
        dismissDialog();
        String htmlGroupName = TextUtils.htmlEncode(group.getName());
        String availableMessage = getString(StringResourceIds.group_dialog_message, htmlGroupName);
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(StringResourceIds.group_dialog_title)
                .setMessage(HtmlCompat.fromHtml(availableMessage, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(StringResourceIds.group_dialog_positive, (d, which) -> onAvailabilityConfirmed(group, d, which))
                .setNegativeButton(StringResourceIds.group_dialog_negative, null)
                .show();
    }

    private void onAvailabilityConfirmed(BatteriesGroupEntity group, DialogInterface dialog, int which) {
        finishActionMode();
        devicesView.showAvailableDevices(group);
    }

    /**
     * With enable true the dialog shows the generic warning title and plain message; with false it
     * shows the switcher title and the HTML message holding the escaped name. Either way the
     * positive button calls onGroupClicked.
     */
    @Override
    public void setGroupEnabled(SmartSwitcherDeviceEntity switcher, boolean enable) {
        dismissDialog();
        String htmlName = TextUtils.htmlEncode(switcher.getName());
        String enableTitle = getString(StringResourceIds.switcher_dialog_title);
        String enableMessage = getString(StringResourceIds.switcher_dialog_message, htmlName);
        String disableTitle = getString(StringResourceIds.warning_dialog_title);
        CharSequence disableMessage = getString(StringResourceIds.warning_dialog_message);
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(enable ? disableTitle : enableTitle)
                .setMessage(!enable ? HtmlCompat.fromHtml(enableMessage, HtmlCompat.FROM_HTML_MODE_LEGACY) : disableMessage)
                .setPositiveButton(StringResourceIds.device_dialog_positive, (d, which) -> onGroupClicked(switcher, d, which))
                .setNegativeButton(StringResourceIds.device_dialog_negative, null)
                .show();
    }

    /**
     * Same dialog text as showAlertDialog, for a MoonraysGroupEntity, with the positive button
     * leading to onBatteryClicked and the presenter's showButtonChoice.
     */
    @Override
    public void showBatterySelected(MoonraysGroupEntity group) {
        dismissDialog();
        String htmlGroupName = TextUtils.htmlEncode(group.getName());
        String availableMessage = getString(StringResourceIds.group_dialog_message, htmlGroupName);
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(StringResourceIds.group_dialog_title)
                .setMessage(HtmlCompat.fromHtml(availableMessage, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(StringResourceIds.group_dialog_positive, (d, which) -> onBatteryClicked(group, d, which))
                .setNegativeButton(StringResourceIds.group_dialog_negative, null)
                .show();
    }

    /**
     * Ends any selection, then navigates with the device id in the generated action; the detail
     * and chooser methods below follow this pattern.
     */
    @Override
    public void showFenviVioChooser(String id) {
        finishActionMode();
        BatteryProfile.ActionChooseBatteryForGroup action = BatteryProfile.chooseBatteryForGroup(id);
        findNavController().navigate(action);
    }

    @Override
    public void showPirDetails(String id) {
        finishActionMode();
        BatteryProfile.ActionDevicesToPirDetails action = BatteryProfile.devicesToPirDetails(id);
        findNavController().navigate(action);
    }

    @Override
    public void showSmartSwitcherDetails(String id) {
        finishActionMode();
        BatteryProfile.ActionDevicesToSmartSwitcherDetails action = BatteryProfile.devicesToSmartSwitcherDetails(id);
        findNavController().navigate(action);
    }

    /**
     * Settings screens are opened with the device label and navigate without ending the selection
     * first.
     */
    @Override
    public void showMoonraysGroupSettings(MoonraysGroupEntity group) {
        BatteryProfile.ActionUpdatePeldevikGroup action = BatteryProfile.updatePeldevikGroup(group.getLabel());
        findNavController().navigate(action);
    }

    /**
     * The discovery action carries no arguments.
     */
    @Override
    public void showDeviceDiscovery() {
        NavDirections action = BatteryProfile.actionWithoutArguments();
        findNavController().navigate(action);
    }

    @Override
    public void showPeldevikGroupChooser(String id) {
        finishActionMode();
        BatteryProfile.ActionChoosePeldevikForGroup action = BatteryProfile.choosePeldevikForGroup(id);
        findNavController().navigate(action);
    }

    @Override
    public void showVoltmeterDetails(String id) {
        finishActionMode();
        BatteryProfile.ActionDevicesToVoltmeterDetails action = BatteryProfile.devicesToVoltmeterDetails(id);
        findNavController().navigate(action);
    }

    /**
     * cancel true picks the warning title and plain message, false the pir title and the HTML
     * message with the escaped display name; the positive button leads to onScheduleClicked and
     * the presenter's showCountdownDuration.
     */
    @Override
    public void setIntervalEnabled(ZalrevelPirDeviceEntity pir, boolean cancel) {
        dismissDialog();
        String htmlLabel = TextUtils.htmlEncode(pir.getDisplayName());
        String scheduleTitle = getString(StringResourceIds.pir_dialog_title);
        String scheduleMessage = getString(StringResourceIds.pir_dialog_message, htmlLabel);
        String disableTitle = getString(StringResourceIds.warning_dialog_title);
        CharSequence disableMessage = getString(StringResourceIds.warning_dialog_message);
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(cancel ? disableTitle : scheduleTitle)
                .setMessage(!cancel ? HtmlCompat.fromHtml(scheduleMessage, HtmlCompat.FROM_HTML_MODE_LEGACY) : disableMessage)
                .setPositiveButton(StringResourceIds.pir_dialog_positive, (d, which) -> onScheduleClicked(pir, d, which))
                .setNegativeButton(StringResourceIds.pir_dialog_negative, null)
                .show();
    }

    /**
     * Each rationale screen runs through its own launcher, so its result reaches its own handler
     * below.
     */
    @Override
    public void showBatteryOptimizationRationale() {
        Intent intent = RationaleActivity.createIntent(requireContext(), RationaleActivity.RationaleIntention.BatteryOptimization);
        batteryOptimizationLauncher.launch(intent);
    }

    @Override
    public void showBatterySettings(BatteryEntity battery) {
        BatteryProfile.ActionUpdateBattery action = BatteryProfile.updateBattery(battery.getLabel());
        findNavController().navigate(action);
    }

    @Override
    public void showNotificationPermissionsRationale() {
        Intent intent = RationaleActivity.createIntent(requireContext(), RationaleActivity.RationaleIntention.NotificationPermissions);
        notificationLauncher.launch(intent);
    }

    @Override
    public void showBluetoothPermissionsRationale() {
        Intent intent = RationaleActivity.createIntent(requireContext(), RationaleActivity.RationaleIntention.BluetoothPermissions);
        bluetoothRationaleLauncher.launch(intent);
    }

    @Override
    public void showBatteryDetails(String id) {
        finishActionMode();
        BatteryProfile.ActionDevicesToBatteryDetails action = BatteryProfile.devicesToBatteryDetails(id);
        findNavController().navigate(action);
    }

    /**
     * showWarning true gives the warning title and plain message; otherwise the battery title and
     * the HTML message with the escaped display name. The positive button leads to
     * onConnectionConfirmed and the presenter's showBatteryConnection.
     */
    @Override
    public void setConnectionEnabled(BatteryEntity device, boolean showWarning) {
        dismissDialog();
        String htmlLabel = TextUtils.htmlEncode(device.getDisplayName());
        String enableTitle = getString(StringResourceIds.battery_dialog_title);
        String enableMessage = getString(StringResourceIds.battery_dialog_message, htmlLabel);
        String disableTitle = getString(StringResourceIds.warning_dialog_title);
        CharSequence disableMessage = getString(StringResourceIds.warning_dialog_message);
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(showWarning ? disableTitle : enableTitle)
                .setMessage(!showWarning ? HtmlCompat.fromHtml(enableMessage, HtmlCompat.FROM_HTML_MODE_LEGACY) : disableMessage)
                .setPositiveButton(StringResourceIds.device_dialog_positive, (d, which) -> onConnectionConfirmed(device, d, which))
                .setNegativeButton(StringResourceIds.device_dialog_negative, null)
                .show();
    }

    private void onConnectionConfirmed(BatteryEntity entity, DialogInterface dialog, int which) {
        finishActionMode();
        devicesView.showBatteryConnection(entity);
    }

    @Override
    public void showSwitcherSettings(SmartSwitcherDeviceEntity switcher) {
        BatteryProfile.ActionUpdateSwitcher action = BatteryProfile.updateSwitcher(switcher.getLabel());
        findNavController().navigate(action);
    }

    /**
     * Launches the permission-request activity; onBluetoothEnableResult handles what it returns.
     */
    @Override
    public void requestBluetoothPermission() {
        Intent intent = RequestBluetoothPermissionActivity.createIntent(requireContext());
        requestBluetoothLauncher.launch(intent);
    }

    @Override
    public void showBatteriesGroupSettings(BatteriesGroupEntity group) {
        BatteryProfile.ActionUpdateGroup action = BatteryProfile.updateGroup(group.getLabel());
        findNavController().navigate(action);
    }

    /**
     * The device picks its own dialog by calling the visitor method for its concrete type; boost
     * entities and peldevik entities get the same texts but separate handlers. Both handlers end
     * the selection and pass the original device, not the visited object, to showBatteryMode.
     */
    @Override
    public void setModeEnabled(VisitableDevice device, boolean showWarning) {
        dismissDialog();
        device.accept(new DeviceVisitor() {
            private void onMultiplexerChoice(VisitableDevice device, DialogInterface dialog, int which) {
                finishActionMode();
                devicesView.showBatteryMode(device);
            }

            private void onPeldevikBoostChoice(VisitableDevice device, DialogInterface dialog, int which) {
                finishActionMode();
                devicesView.showBatteryMode(device);
            }

            @Override
            public void visitPeldevikBoostEntity(PeldevikBoostEntity booster) {
                String htmlName = TextUtils.htmlEncode(booster.getDisplayName());
                String enableTitle = getString(StringResourceIds.peldevik_dialog_title);
                String enableMessage = getString(StringResourceIds.peldevik_dialog_message, htmlName);
                String disableTitle = getString(StringResourceIds.warning_dialog_title);
                CharSequence disableMessage = getString(StringResourceIds.warning_dialog_message);
                dialog = new AlertDialog.Builder(requireContext())
                        .setTitle(showWarning ? disableTitle : enableTitle)
                        .setMessage(!showWarning ? HtmlCompat.fromHtml(enableMessage, HtmlCompat.FROM_HTML_MODE_LEGACY) : disableMessage)
                        .setPositiveButton(StringResourceIds.peldevik_dialog_positive, (d, which) -> onPeldevikBoostChoice(device, d, which))
                        .setNegativeButton(StringResourceIds.peldevik_dialog_negative, null)
                        .show();
            }

            @Override
            public void visitMultiplexerEntity(PeldevikEntity multiplexer) {
                String htmlName = TextUtils.htmlEncode(multiplexer.getDisplayName());
                String enableTitle = getString(StringResourceIds.peldevik_dialog_title);
                String enableMessage = getString(StringResourceIds.peldevik_dialog_message, htmlName);
                String disableTitle = getString(StringResourceIds.warning_dialog_title);
                CharSequence disableMessage = getString(StringResourceIds.warning_dialog_message);
                dialog = new AlertDialog.Builder(requireContext())
                        .setTitle(showWarning ? disableTitle : enableTitle)
                        .setMessage(!showWarning ? HtmlCompat.fromHtml(enableMessage, HtmlCompat.FROM_HTML_MODE_LEGACY) : disableMessage)
                        .setPositiveButton(StringResourceIds.peldevik_dialog_positive, (d, which) -> onMultiplexerChoice(device, d, which))
                        .setNegativeButton(StringResourceIds.peldevik_dialog_negative, null)
                        .show();
            }
        });
    }

    /**
     * showWarning true gives the warning texts; otherwise the voltmeter title and HTML message
     * with the escaped display name. The positive button leads to onStatusClicked and the
     * presenter's showBatteryDevice.
     */
    @Override
    public void setStateEnabled(VoltmeterDevice device, boolean showWarning) {
        dismissDialog();
        String htmlLabel = TextUtils.htmlEncode(device.getDisplayName());
        String enableTitle = getString(StringResourceIds.voltmeter_dialog_title);
        String enableMessage = getString(StringResourceIds.voltmeter_dialog_message, htmlLabel);
        String disableTitle = getString(StringResourceIds.warning_dialog_title);
        CharSequence disableMessage = getString(StringResourceIds.warning_dialog_message);
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(showWarning ? disableTitle : enableTitle)
                .setMessage(!showWarning ? HtmlCompat.fromHtml(enableMessage, HtmlCompat.FROM_HTML_MODE_LEGACY) : disableMessage)
                .setPositiveButton(StringResourceIds.voltmeter_dialog_positive, (d, which) -> onStatusClicked(device, d, which))
                .setNegativeButton(StringResourceIds.voltmeter_dialog_negative, null)
                .show();
    }

    @Override
    public void showBatteriesGroupDetails(String id) {
        finishActionMode();
        BatteryProfile.ActionDevicesToGroupDetails action = BatteryProfile.devicesToGroupDetails(id);
        findNavController().navigate(action);
    }

    /**
     * Guava copies the ids into a String array for the navigation argument; an element that is not
     * a String fails with ArrayStoreException.
     */
    @Override
    public void showMoonraysGroupCreator(Collection ids) {
        finishActionMode();
        BatteryProfile.ActionChooseGroupForPeldevik action = BatteryProfile.chooseGroupForPeldevik((String[]) Iterables.toArray(ids, String.class));
        findNavController().navigate(action);
    }

    @Override
    public void showPirSettings(ZalrevelPirDeviceEntity pir) {
        BatteryProfile.ActionUpdateZalrevelPir action = BatteryProfile.zalrevelPir(pir.getLabel());
        findNavController().navigate(action);
    }

    @Override
    public void showVoltmeterSettings(VoltmeterDevice voltmeter) {
        BatteryProfile.ActionUpdateVoltmeter action = BatteryProfile.updateVoltmeter(voltmeter.getLabel());
        findNavController().navigate(action);
    }

    /**
     * A dialog without title; cancel selects the on or off message, each formatted with subText.
     * The positive button passes text, count and cancel to the presenter as label, quality and
     * empty, and leaves any running selection in place.
     */
    @Override
    public void showPeldevikRow(String text, String subText, boolean cancel, int count) {
        dismissDialog();
        String batteryMessage = cancel ? getString(StringResourceIds.row_dialog_message_on, subText) : getString(StringResourceIds.row_dialog_message_off, subText);
        dialog = new AlertDialog.Builder(requireContext())
                .setMessage(batteryMessage)
                .setPositiveButton(getString(StringResourceIds.row_dialog_positive), (d, which) -> onSummaryConfirmed(text, count, cancel, d, which))
                .setNegativeButton(getString(StringResourceIds.row_dialog_negative), null)
                .show();
    }

    private void onSummaryConfirmed(String label, int quality, boolean empty, DialogInterface dialog, int which) {
        devicesView.showGroupsSummary(label, quality, empty);
    }

    /**
     * Same conversion of ids to a String array as showMoonraysGroupCreator, for the battery group
     * chooser.
     */
    @Override
    public void showBatteriesGroupCreator(Collection ids) {
        finishActionMode();
        BatteryProfile.ActionChooseGroupForBattery action = BatteryProfile.chooseGroupForBattery((String[]) Iterables.toArray(ids, String.class));
        findNavController().navigate(action);
    }

    @Override
    public void showPeldevikControllerDetails(String id) {
        finishActionMode();
        BatteryProfile.ActionDevicesToPeldevikControllerDetails action = BatteryProfile.devicesToPeldevikControllerDetails(id);
        findNavController().navigate(action);
    }

    @Override
    public void showMoonraysGroupDetails(String id) {
        finishActionMode();
        BatteryProfile.ActionDevicesToPeldevikGroupDetails action = BatteryProfile.devicesToPeldevikGroupDetails(id);
        findNavController().navigate(action);
    }

    @Override
    public void showExactAlarmsRationale() {
        Intent intent = RationaleActivity.createIntent(requireContext(), RationaleActivity.RationaleIntention.SchedulingExactAlarms);
        exactAlarmsLauncher.launch(intent);
    }

    @Override
    public void introduceZalrevelPir() {
        zalrevelPirLauncher.launch(RationaleActivity.createIntent(requireContext(), RationaleActivity.RationaleIntention.IntroduceZalrevelPir));
    }

    @Override
    public void showPeldevikSettings(VisitableDevice device) {
        BatteryProfile.ActionUpdatePeldevik action = BatteryProfile.updatePeldevik(device.getLabel());
        findNavController().navigate(action);
    }

    /**
     * batterySelected true shows the warning texts; otherwise the selection title and a message
     * formatted with the number of devices. The positive button ends the selection and passes the
     * devices to showRegisteredMoonrays.
     */
    @Override
    public void showSelectableDevices(Collection devices, boolean batterySelected) {
        dismissDialog();
        String normalTitle = getString(StringResourceIds.selected_devices_dialog_title);
        String normalMessage = getString(StringResourceIds.selected_devices_dialog_message, devices.size());
        String disableTitle = getString(StringResourceIds.warning_dialog_title);
        String disableMessage = getString(StringResourceIds.warning_dialog_message);
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(batterySelected ? disableTitle : normalTitle)
                .setMessage(batterySelected ? disableMessage : normalMessage)
                .setPositiveButton(StringResourceIds.selected_devices_dialog_positive, (d, which) -> onGroupsConfirmed(devices, d, which))
                .setNegativeButton(StringResourceIds.selected_devices_dialog_negative, null)
                .show();
    }

    private void onGroupsConfirmed(Collection devices, DialogInterface dialog, int which) {
        finishActionMode();
        devicesView.showRegisteredMoonrays(devices);
    }

    /**
     * For these rationale screens the result code is not examined; lifecycleView.onStopped runs
     * for any outcome.
     */
    private void onBluetoothRationaleResult(ActivityResult result) {
        lifecycleView.onStopped();
    }

    /**
     * Only RESULT_OK reports onStopped; any other code, including the RESULT_CANCELED of a back
     * press, is logged as denied.
     */
    private void onBluetoothEnableResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            lifecycleView.onStopped();
        }
        else {
            Timber.w("Bluetooth is denied");
        }
    }

    private void onBatteryOptimizationResult(ActivityResult result) {
        lifecycleView.onStopped();
    }

    private void onExactAlarmsResult(ActivityResult result) {
        lifecycleView.onStopped();
    }

    /**
     * Accepting the pir introduction opens the settings screen on its Pir page; any other result
     * reports onStopped.
     */
    private void onZalrevelPirResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            BatteryProfile.ActionOpenSettings action = BatteryProfile.openSettings().setSettingsPage(SettingsFragment.SettingsPage.Pir);
            findNavController().navigate(action);
        }
        else {
            lifecycleView.onStopped();
        }
    }

    /**
     * onStopped is reported for any result, and RESULT_OK also asks the presenter for
     * showEmptyView.
     */
    private void onNotificationResult(ActivityResult result) {
        lifecycleView.onStopped();
        if (result.getResultCode() == Activity.RESULT_OK) {
            devicesView.showEmptyView();
        }
    }

    /**
     * Keeps the options menu and layout in step with the adapter: every change invalidates the
     * menu so Select follows the item count, and inserts and removals also recompute the layout,
     * whose scrolling depends on the device count. Example: a 2x2 grid at card size 3 dropping
     * from 5 to 4 devices stops scrolling. Moves keep the count and are left to the base class's
     * empty handler.
     */
    private class AdapterInvalidateObserver extends RecyclerView.AdapterDataObserver {
        @Override public void onChanged() {
            requireActivity().invalidateOptionsMenu();
        }

        @Override public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
            updateLayout();
        }

        @Override public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
            updateLayout();
        }
    }

    /**
     * Runs one selection: selectedItems holds the chosen devices and activeModes the action modes
     * started with this callback. Actions live in the bottom navigation bar rather than in the
     * mode's menu; every change to the selection invalidates the modes, and onPrepareActionMode
     * then refreshes the title and the bar.
     */
    class SelectionActionModeCallback implements ActionMode.Callback {
        /**
         * Keyed by label, so two devices sharing a label occupy one entry and toggle together.
         */
        private final Map<String, Device> selectedItems = new HashMap<>();
        /**
         * Normally holds one mode; finishAll, toggleSelection and render walk all of them.
         */
        private final Collection<ActionMode> activeModes = Lists.newArrayListWithCapacity(1);

        private SelectionActionModeCallback() {}

        /**
         * The preselected device is highlighted later by onCreateActionMode, not here.
         */
        private SelectionActionModeCallback(Device initialDevice) {
            this();
            selectedItems.put(initialDevice.getLabel(), initialDevice);
        }

        /**
         * allMatch is true for an empty selection, so callers that need at least one device also
         * check isEmpty or size.
         */
        private boolean allSelectedMatch(Predicate filter) {
            return selectedItems.values().stream().allMatch(device -> filter.apply(device));
        }

        /**
         * Passes the group of the single selected battery to the presenter; Verify throws
         * VerifyException unless exactly one device is selected.
         */
        private void editFenviVio() {
            Verify.verify(selectedItems.size() == 1);
            // The battery-group item is shown only with exactly one selected device that passes
            // fenviVioFilter(), so this cast holds.
            DeviceEntity selectedDevice = (DeviceEntity) Iterables.getOnlyElement(selectedItems.values());
            devicesView.showDeviceEmailAlertService(selectedDevice.getGroup());
        }

        private void applyBatchAction() {
            // The first selected device decides the batch path, which relies on the menu offering
            // batch only when every selected device passes the same filter. An empty selection, or
            // a type other than Battery or PeldevikController, does nothing.
            Optional<Device> firstDevice = selectedItems.values().stream().findFirst();
            if (!firstDevice.isPresent()) {
                return;
            }
            if (firstDevice.get().getDeviceType() == DeviceCategory.Battery) {
                // Each device is cast to DeviceEntity and replaced by its battery; the peldevik
                // path below passes the devices themselves as VisitableDevice.
                Collection<?> batteries = selectedItems.values().stream()
                        .map(device -> (DeviceEntity) device)
                        .map(DeviceEntity::getBattery)
                        .collect(Collectors.toList());
                devicesView.showMoonrays(batteries);
            }
            else if (firstDevice.get().getDeviceType() == DeviceCategory.PeldevikController) {
                Collection<?> moonrays = selectedItems.values().stream()
                        .map(device -> (VisitableDevice) device)
                        .collect(Collectors.toList());
                devicesView.showButtonChoices(moonrays);
            }
        }

        /**
         * Passes the single selected group to the presenter's re-authorize choice; Verify throws
         * VerifyException unless exactly one device is selected.
         */
        private void editPeldevik() {
            Verify.verify(selectedItems.size() == 1);
            // The peldevik-group item is shown only with exactly one selected MoonraysGroupEntity.
            MoonraysGroupEntity selectedDevice = (MoonraysGroupEntity) Iterables.getOnlyElement(selectedItems.values());
            devicesView.showReAuthorizePeldevikChoice(selectedDevice);
        }

        /**
         * Hands a copy of all selected devices, in the map's iteration order, to showGroupsCard;
         * Verify rejects an empty selection.
         */
        private void showSelectedList() {
            Verify.verify(!selectedItems.isEmpty());
            ArrayList<Device> selectedList = new ArrayList<>(selectedItems.values());
            devicesView.showGroupsCard(selectedList);
        }

        /**
         * For one device, an UnlicensedDeviceEntity is unwrapped and the label of the matching
         * entity goes to a per-type presenter call; for several, the whole selection goes to
         * showBatteries. Example: a selected battery group sends its group's label to showButton,
         * a single battery its battery's label to showNotice.
         */
        private void showSelectedDetails() {
            Verify.verify(!selectedItems.isEmpty());
            if (selectedItems.size() == 1) {
                Device selectedEntity = (Device) Iterables.getOnlyElement(selectedItems.values());
                UnlicensedDeviceEntity unlicensed = (UnlicensedDeviceEntity) MathUtils.castIfInstance(selectedEntity, UnlicensedDeviceEntity.class);
                if (unlicensed != null) {
                    selectedEntity = unlicensed.getEntity();
                }

                switch (selectedEntity.getDeviceType()) {
                    case Battery: {
                        DeviceEntity deviceEntity = (DeviceEntity) selectedEntity;
                        if (deviceEntity.isGroup()) {
                            devicesView.showButton(deviceEntity.getGroup().getLabel());
                        }
                        else {
                            devicesView.showNotice(deviceEntity.getBattery().getLabel());
                        }
                        break;
                    }
                    case PeldevikController: {
                        // VisitableDevice is checked first; any other peldevik controller is cast
                        // to MoonraysGroupEntity.
                        if (selectedEntity instanceof VisitableDevice) {
                            Labeled visitableDevice = (VisitableDevice) selectedEntity;
                            devicesView.showDeviceName(visitableDevice.getLabel());
                            break;
                        }
                        MoonraysGroupEntity peldevikGroup = (MoonraysGroupEntity) selectedEntity;
                        devicesView.showStatus(peldevikGroup.getLabel());
                        break;
                    }
                    case Switcher: {
                        SmartSwitcherDeviceEntity switcherDeviceEntity = (SmartSwitcherDeviceEntity) selectedEntity;
                        devicesView.showSubtitle(switcherDeviceEntity.getLabel());
                        break;
                    }
                    case Voltmeter: {
                        VoltmeterDevice voltmeterDevice = (VoltmeterDevice) selectedEntity;
                        devicesView.showTitle(voltmeterDevice.getLabel());
                        break;
                    }
                    case ZalrevelPir: {
                        ZalrevelPirDeviceEntity pirDeviceEntity = (ZalrevelPirDeviceEntity) selectedEntity;
                        devicesView.showPirHeader(pirDeviceEntity.getLabel());
                        break;
                    }
                    default: {
                        throw new IllegalStateException("Unexpected type: " + selectedEntity.getDeviceType());
                    }
                }
            }
            else {
                ArrayList<Device> selectedList = new ArrayList<>(selectedItems.values());
                devicesView.showBatteries(selectedList);
            }
        }

        /**
         * Passes the one selected device as stored, without unwrapping, to showBatteryStatus;
         * Verify enforces exactly one.
         */
        private void showSelectedStatus() {
            Verify.verify(selectedItems.size() == 1);
            Device selectedDevice = (Device) Iterables.getOnlyElement(selectedItems.values());
            devicesView.showBatteryStatus(selectedDevice);
        }

        /**
         * Static bridge to the private handleMenuItem.
         */
        static Boolean mapMenuItem(SelectionActionModeCallback callback, MenuItem item) {
            return callback.handleMenuItem(item);
        }

        /**
         * Dispatches the six bottom-bar ids and returns false for any other; the bar's listener
         * uses the result to decide whether the item shows as selected.
         */
        private boolean handleMenuItem(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == IdResourceIds.action_status) {
                showSelectedStatus();
                return true;
            }
            if (itemId == IdResourceIds.action_details) {
                showSelectedDetails();
                return true;
            }
            if (itemId == IdResourceIds.action_list) {
                showSelectedList();
                return true;
            }
            if (itemId == IdResourceIds.action_battery_group) {
                editFenviVio();
                return true;
            }
            if (itemId == IdResourceIds.action_batch) {
                applyBatchAction();
                return true;
            }
            if (itemId == IdResourceIds.action_peldevik_group) {
                editPeldevik();
                return true;
            }
            return false;
        }

        /**
         * Adds the details or list item with its order and icon from resources; the order integers
         * place it among the bar's other items. Any other id throws IllegalStateException.
         */
        private void addMenuItem(int menuItemId, Menu menu) {
            MenuItem item;
            int iconId;
            if (menuItemId == IdResourceIds.action_details) {
                int order = getResources().getInteger(IntegerResourceIds.order_action_details);
                item = menu.add(0, IdResourceIds.action_details, order, StringResourceIds.action_details_title);
                iconId = DrawableResourceIds.ic_action_details;
            }
            else {
                if (menuItemId != IdResourceIds.action_list) {
                    throw new IllegalStateException("Unexpected value: " + menuItemId);
                }
                int order = getResources().getInteger(IntegerResourceIds.order_action_list);
                item = menu.add(0, IdResourceIds.action_list, order, StringResourceIds.action_list_title);
                iconId = DrawableResourceIds.ic_action_list;
            }
            item.setIcon(iconId);
        }

        /**
         * Recomputes the bar for the current selection and state. Example: two single batteries
         * whose multiplexer flag is false hide the battery-group, peldevik-group and status items,
         * which need exactly one device, show batch, add details since neither is configurable and
         * remove list, so the bar stays visible. With nothing selected the bar is hidden, though
         * allMatch leaves batch nominally visible.
         */
        private void updateMenuVisibility() {
            Menu menu = binding.bottomNav.getMenu();

            MenuItem fenviVioMenu = menu.findItem(IdResourceIds.action_battery_group);
            boolean allowAddBatteryToGroup = viewState.isAllowAddBatteryToGroup();
            fenviVioMenu.setVisible(allowAddBatteryToGroup && selectedItems.size() == 1 && allSelectedMatch(fenviVioFilter()));
            menu.findItem(IdResourceIds.action_peldevik_group)
                    .setVisible(viewState.isAllowAddPeldevikToGroup() && selectedItems.size() == 1 && allSelectedMatch(moonraysGroupFilter()));
            menu.findItem(IdResourceIds.action_batch).setVisible(allSelectedMatch(singleBatteryFilter()) || allSelectedMatch(visitableFilter()));
            menu.findItem(IdResourceIds.action_status).setVisible(selectedItems.size() == 1 && allSelectedMatch(presentDeviceFilter()));

            // The details and list items are added or removed rather than hidden
            Set<Integer> itemsToRemove = new HashSet<>(2);
            Set<Integer> itemsToAdd = new HashSet<>(2);

            if (!selectedItems.isEmpty() && allSelectedMatch(notConfigurableFilter())) {
                itemsToAdd.add(IdResourceIds.action_details);
            }
            else {
                itemsToRemove.add(IdResourceIds.action_details);
            }

            boolean hasConfigurable = !selectedItems.isEmpty() && allSelectedMatch(configurableFilter());
            if (hasConfigurable) {
                itemsToAdd.add(IdResourceIds.action_list);
            }
            else {
                itemsToRemove.add(IdResourceIds.action_list);
            }

            itemsToRemove.forEach(menu::removeItem);

            // Only ids missing from the menu are added, so repeated prepares never add a second
            // copy of an item.
            itemsToAdd.stream()
                    .mapToInt(Integer::intValue)
                    .filter(id -> menu.findItem(id) == null)
                    .forEach(id -> addMenuItem(id, menu));

            // The bar hides when nothing is selected or when none of its items is visible.
            binding.bottomNav.setVisibility(selectedItems.isEmpty() || !menu.hasVisibleItems()
                    ? View.GONE : View.VISIBLE);
        }

        void finishAll() {
            // A copy: each finish ends in onDestroyActionMode, which removes the mode.
            for (ActionMode mode : Lists.newArrayList(activeModes)) {
                mode.finish();
            }
        }

        /**
         * Lets onDestroyActionMode tell when the last mode has ended.
         */
        boolean hasActiveModes() {
            return !activeModes.isEmpty();
        }

        /**
         * Adds or removes the device by label and mirrors it in the adapter's highlight, then
         * invalidates each mode so onPrepareActionMode refreshes the count and the bar.
         * Deselecting the last device keeps the mode open with an empty selection and a hidden
         * bar.
         */
        void toggleSelection(Device item, int position) {
            if (!selectedItems.containsKey(item.getLabel())) {
                selectedItems.put(item.getLabel(), item);
                adapter.addSelected(item);
            }
            else {
                selectedItems.remove(item.getLabel());
                adapter.removeSelected(item);
            }
            for (ActionMode mode : activeModes) {
                mode.invalidate();
            }
        }

        /**
         * onCreateActionMode adds nothing to the mode's own menu, so actions arrive through the
         * bottom bar's listener instead of here.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        /**
         * Registers the mode, highlights any preselected device, routes bottom-bar taps through
         * ThrottleUtils.throttleFunction around handleMenuItem with Boolean.FALSE as second
         * argument, and swaps the adapter's tap listener to toggling; returning true lets the mode
         * start.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            activeModes.add(mode);
            for (Device selectedItem : selectedItems.values()) {
                adapter.addSelected(selectedItem);
            }
            Function function = ThrottleUtils.throttleFunction(item -> handleMenuItem((MenuItem) item), Boolean.FALSE);
            NavigationBarView bottomNav = binding.bottomNav;
            bottomNav.setOnItemSelectedListener(item -> (Boolean) function.apply(item));
            refreshClickListener();
            return true;
        }

        /**
         * Undoes onCreateActionMode for this mode. Only when no mode remains does the fragment
         * drop the callback, restore the normal tap listener and invalidate the options menu so
         * Select can reappear; selectedItems is not cleared, but nothing uses it afterwards.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            for (Device selectedItem : selectedItems.values()) {
                adapter.removeSelected(selectedItem);
            }
            binding.bottomNav.setVisibility(View.GONE);
            binding.bottomNav.setOnItemSelectedListener(null);
            activeModes.remove(mode);
            if (!hasActiveModes()) {
                selectionCallback = null;
                refreshClickListener();
                requireActivity().invalidateOptionsMenu();
            }
        }

        /**
         * Formats selected_count with the selection size, 3 for three devices, and refreshes the
         * bar; returns false because the mode's own menu is not changed.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(getString(StringResourceIds.selected_count, Integer.valueOf(selectedItems.size())));
            updateMenuVisibility();
            return false;
        }
    }

    /**
     * Immutable description of a layout; updateLayout compares instances with equals to skip
     * reapplying an identical one.
     */
    private static class LayoutConfiguration {
        private final int rows;
        private final int columns;
        private final boolean scrollable;
        private final int orientation;

        LayoutConfiguration(int rows, int columns, boolean scrollable, int orientation) {
            this.rows = rows;
            this.columns = columns;
            this.scrollable = scrollable;
            this.orientation = orientation;
        }

        public static LayoutConfigurationBuilder builder() {
            return new LayoutConfigurationBuilder();
        }

        /**
         * equals asks the other side's canEqual too, so equality stays symmetric if a subclass
         * narrowed it.
         */
        protected boolean canEqual(Object other) {
            return other instanceof LayoutConfiguration;
        }

        /**
         * Equal when rows, columns, scrollable and orientation all match.
         */
        @Override
        public boolean equals(Object that) {
            if (that == this) {
                return true;
            } else if (!(that instanceof LayoutConfiguration)) {
                return false;
            }
            LayoutConfiguration other = (LayoutConfiguration) that;
            if (!other.canEqual(this)) {
                return false;
            } else if (rows != other.rows) {
                return false;
            } else if (columns != other.columns) {
                return false;
            } else if (scrollable != other.scrollable) {
                return false;
            }
            return orientation == other.orientation;
        }

        /**
         * Combines the fields with multiplier 59, using 79 or 97 for the boolean, consistent with
         * equals. Example: rows 1, columns 1, scrollable, orientation 0 (HORIZONTAL) gives
         * ((1·59+1)·59+1)·59+79 = 208998, then 208998·59+0 = 12330882.
         */
        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            result = result * PRIME + rows;
            result = result * PRIME + columns;
            result = result * PRIME + (scrollable ? 79 : 97);
            return result * PRIME + orientation;
        }

        /**
         * Printed by the "adaptive" Timber log in updateLayout when a new layout is applied.
         */
        @Override
        public String toString() {
            return "DevicesFragment.LayoutConfiguration(rows=" + rows + ", columns=" + columns + ", isScrollable=" + scrollable + ", orientation=" + orientation + ")";
        }

        /**
         * Fields left unset keep the Java defaults of 0 and false; createLayoutConfiguration sets
         * all four before build.
         */
        public static class LayoutConfigurationBuilder {
            private int rows;
            private int columns;
            private boolean scrollable;
            private int orientation;

            LayoutConfigurationBuilder() {}

            public LayoutConfiguration build() {
                return new LayoutConfiguration(this.rows, this.columns, this.scrollable, this.orientation);
            }

            public LayoutConfigurationBuilder columns(int columns) {
                this.columns = columns;
                return this;
            }

            public LayoutConfigurationBuilder scrollable(boolean isScrollable) {
                this.scrollable = isScrollable;
                return this;
            }

            public LayoutConfigurationBuilder orientation(int orientation) {
                this.orientation = orientation;
                return this;
            }

            public LayoutConfigurationBuilder rows(int rows) {
                this.rows = rows;
                return this;
            }

            @Override
            public String toString() {
                return "DevicesFragment.LayoutConfiguration.LayoutConfigurationBuilder(rows=" + rows + ", columns=" + columns + ", isScrollable=" + scrollable + ", orientation=" + orientation + ")";
            }
        }
    }
}
