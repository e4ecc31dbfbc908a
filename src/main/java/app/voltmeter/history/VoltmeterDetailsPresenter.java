/*
 * Drives the voltmeter details page: it finds the voltmeter profile by the name passed at
 * construction, converts it into a display model, and sends the renderer a fresh immutable view
 * state. startPresenting attaches the view, renders once and then registers with five event
 * sources, and stopPresenting removes all five before detaching. State-machine changes always
 * re-render, the other re-rendering callbacks first check that the event concerns the current
 * voltmeter, and two callbacks ignore their events. currentVoltmeter is only set by a render, so
 * callbacks and the navigation methods rely on startPresenting having run.
 */
package app.voltmeter.history;

import app.battery.details.DeviceToController;
import app.connection.SessionRegistry;
import app.device.mapping.BatteryFormatter;
import app.device.mapping.ControllerNameGetter;
import app.hub.HubDevice;
import app.observers.StateMachine;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;

import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDeviceType;
import device.DeviceRepository;
import device.registry.DeviceRegistry;
import device.store.DeviceStore;

import util.StringUtils;

import java.util.Objects;

import mvp.presenter.PresenterView;

import app.convert.RecordMapperPair;

import remote.DataStore;

import presenter.BasePresenter;

public final class VoltmeterDetailsPresenter extends BasePresenter implements VoltmeterDetailsView, ProfileService.ProfileListener, DeviceStore.StoreListener, DeviceRegistry.Listener, DataStore.NotificationListener, StateMachine.StateListener {

    private final ProfileService profileService;
    private final DeviceStore deviceStore;
    private final DeviceRegistry deviceRegistry;
    private final StateMachine stateMachine;
    private final SessionRegistry sessionRegistry;
    private final DataStore dataStore;
    private final RecordMapperPair batteryDevices;
    private final BatteryFormatter batteryFormatter;
    /**
     * Used to look the profile up again on every render, and quoted in the not-found error.
     */
    private final String namePrefix;
    private final DeviceRepository deviceRepository;
    /**
     * Null until the first render, then replaced on each render; callbacks compare event ids
     * against its logical id.
     */
    private VoltmeterDevice currentVoltmeter;
    /**
     * Starts as the builder defaults. Each render copies it with toBuilder and overwrites every
     * field before sending it to the view.
     */
    private VoltmeterDetailsViewState viewState = VoltmeterDetailsViewState.builder().build();

    public VoltmeterDetailsPresenter(ProfileService repository,
                                     DeviceStore deviceStore,
                                     DeviceRepository deviceRepository,
                                     DeviceRegistry deviceRegistry,
                                     StateMachine stateMachine,
                                     SessionRegistry sessionRegistry,
                                     DataStore dataStore,
                                     RecordMapperPair batteryDevices,
                                     BatteryFormatter batteryFormatter,
                                     String deviceName) {
        this.profileService = repository;
        this.deviceStore = deviceStore;
        this.deviceRepository = deviceRepository;
        this.deviceRegistry = deviceRegistry;
        this.stateMachine = stateMachine;
        this.sessionRegistry = sessionRegistry;
        this.dataStore = dataStore;
        this.batteryDevices = batteryDevices;
        this.batteryFormatter = batteryFormatter;
        this.namePrefix = deviceName;
    }

    private static boolean isVoltmeter(HostedDevice hostedDevice) {
        return hostedDevice.getCategory() == DeviceCategory.Voltmeter;
    }

    private IllegalArgumentException voltmeterNotFoundException() {
        return new IllegalArgumentException("Voltmeter does not exist: " + namePrefix);
    }

    /**
     * Reloads the profile by name on every call, so a profile no longer found under that name
     * makes this throw IllegalArgumentException instead of rendering stale data.
     */
    private void renderVoltmeter() {
        currentVoltmeter = (VoltmeterDevice) profileService.findProfileByName(namePrefix)
                .orElseThrow(this::voltmeterNotFoundException);
        app.fenvivio.VoltmeterDevice voltmeterDevice = (app.fenvivio.VoltmeterDevice) batteryDevices.convert(currentVoltmeter, new app.fenvivio.VoltmeterDevice.BooleanHolder(false));
        // Only a Multiplexer-type physical device gets a source name: its parent's controller
        // name, or null when no parent is found. Every other type gets null.
        String voltageSource = currentVoltmeter.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer ? (String) deviceRepository.findParent(currentVoltmeter.getPhysicalDevice().identifier())
                .map(new ControllerNameGetter())
                .orElse(null) : null;
        // The additional name is set only when a friendly name exists, and then carries getName()
        // beside the display name. With an empty friendly name it is null.
        viewState = viewState.toBuilder()
                .withName(voltmeterDevice.getDisplayName())
                .withAdditionalName(!StringUtils.isEmpty(voltmeterDevice.getFriendlyName()) ? voltmeterDevice.getName() : null)
                .withConnectivityStatus(voltmeterDevice.getConnectivityStatus())
                .withSignalStrength(voltmeterDevice.getSignalStrength())
                .withAlarming(voltmeterDevice.isAlarming())
                .withVoltageFormatted(voltmeterDevice.getVoltageFormatted())
                .withStateOfCharge(batteryFormatter.formatCycles(voltmeterDevice.getStateOfCharge()))
                .withDefinedStateOfCharge(voltmeterDevice.isDefinedStateOfCharge())
                .withMultiplexerDevice(currentVoltmeter.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer)
                .withMultiplexerName(voltageSource)
                .withMoving(voltmeterDevice.isMoving())
                .withUpdateTime(voltmeterDevice.getFormattedUpdatedAtTime())
                .build();
        ((VoltmeterDetailsRenderer) view).renderViewState(viewState);
    }

    /**
     * The framework's detach goes through stopPresenting, so listeners are removed together with
     * the view.
     */
    @Override
    public void detachView(PresenterView presenterView) {
        stopPresenting((VoltmeterDetailsRenderer) presenterView);
    }

    @Override
    public void onDeviceChanged(DeviceIdentifier deviceIdentifier) {
        // Only voltmeter sessions pass the filter. The mapped result reaches onChange through
        // DeviceNameConsumer, which re-renders only when it equals the current logical id.
        sessionRegistry.findByKey(deviceIdentifier)
                .filter(VoltmeterDetailsPresenter::isVoltmeter)
                .map(new DeviceToController())
                .ifPresent(new DeviceNameConsumer(this));
    }

    @Override
    public void onStateChanged(int newState) {
        // Every state change re-renders, whatever newState is.
        renderVoltmeter();
    }

    @Override
    public void attachView(PresenterView presenterView) {
        startPresenting((VoltmeterDetailsRenderer) presenterView);
    }

    @Override
    public void onDeviceUpdated(String identifier, DeviceCategory deviceCategory) {
        /* ignored */
    }

    @Override
    public void showDeviceWorkspace() {
        ((DeviceNavigator) router).openWorkspace(currentVoltmeter.getLogicalId());
    }

    @Override
    public void onEntryAdded(HubDevice hubDevice) {
        // Ignores hub entries for any other physical device.
        if (!Objects.equals(hubDevice.getDevice().identifier(), currentVoltmeter.getPhysicalDevice().identifier())) return;
        renderVoltmeter();
    }

    @Override
    public void onProfileAdded(String i) {
        /* ignored */
    }

    @Override
    public void onChange(String id) {
        if (!Objects.equals(currentVoltmeter.getLogicalId(), id)) return;
        renderVoltmeter();
    }

    @Override
    public void showDeviceSettings() {
        ((DeviceNavigator) router).openSettings(currentVoltmeter.getLogicalId());
    }

    @Override
    public void onProfileRemoved(String identifier) {
        // Rendering is skipped when the removed profile is a different one. It is also skipped
        // when the current name no longer resolves, because renderVoltmeter would then throw.
        if (!Objects.equals(currentVoltmeter.getLogicalId(), identifier)
                || !profileService.findProfileByName(namePrefix).isPresent()) return;
        renderVoltmeter();
    }

    /**
     * The view must be attached before the first render because rendering calls
     * view.renderViewState. The render must also come before the listeners are registered, so
     * currentVoltmeter is set when a callback first reads it.
     */
    public void startPresenting(VoltmeterDetailsRenderer view) {
        super.attachView(view);
        this.renderVoltmeter();
        profileService.addListener(this);
        deviceStore.addObserver(this);
        deviceRegistry.addListener(this);
        stateMachine.addStateListener(this);
        dataStore.addListener(this);
    }

    /**
     * Listeners are removed before the view is detached, the reverse of the order in
     * startPresenting.
     */
    public void stopPresenting(VoltmeterDetailsRenderer view) {
        dataStore.removeListener(this);
        stateMachine.removeStateListener(this);
        deviceRegistry.removeListener(this);
        profileService.removeListener(this);
        deviceStore.removeObserver(this);
        super.detachView(view);
    }
}
