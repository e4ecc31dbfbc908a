package app.battery.details;

import android.content.res.Resources;

import app.battery.BatteryDetailsConfiguration;
import app.fenvivio.BatteryEntity;
import app.connection.SessionRegistry;
import app.convert.Converter;
import remote.DataStore;
import app.hub.HubDevice;
import app.observers.StateMachine;
import app.device4.ProfileStore;
import app.reflect.DeviceState;
import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.thermal.TemperatureLevels;
import app.util.DeviceEquality;

import bms.ble.BatteryController;

import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDeviceType;
import device.store.DeviceStore;

import java.util.Objects;
import java.util.Optional;

import mvp.presenter.PresenterView;

import presenter.PageView;
import presenter.ResourcePresenter;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Presenter orchestrating battery details interactions by merging domain data, profile selections,
 * and reactive streams into a view state consumed by the details screen UI.
 */
public final class BatteryDetailsPresenter extends ResourcePresenter
        implements BatteryDetailsActions, BatteryStore.Observer, DeviceStore.StoreListener,
        DataStore.NotificationListener, ProfileStore.ProfileListener, StateMachine.StateListener {

    /**
     * Battery store used to look up the battery.
     */
    private final BatteryStore batteryRepository;
    /**
     * Device store notifying about device changes.
     */
    private final DeviceStore groupRepository;
    /**
     * Session registry providing hosted devices and controllers.
     */
    private final SessionRegistry eventBus;
    /**
     * Listener registry for component notifications.
     */
    private final DataStore notifier;
    /**
     * Profile store providing profile lifecycle events.
     */
    private final ProfileStore observers;
    /**
     * State machine reporting application state changes.
     */
    private final StateMachine monitor;
    /**
     * Entity converter responsible for projecting domain entities into UI models.
     */
    private final Converter converter;
    /**
     * Settings source for the details configuration and the debug flag.
     */
    private final DeviceState configurationSource;
    /**
     * Subscription of the command request.
     */
    private Disposable actionSubscription = Disposables.empty();
    /**
     * Command interface for the battery, set on attach for SmartLiBms batteries.
     */
    private BatteryController batteryObservable;
    /**
     * Subscription of the read request.
     */
    private Disposable loadSubscription = Disposables.empty();
    /**
     * Identifier of the battery rendered by the presenter.
     */
    private final String batteryName;
    /**
     * Latest state observed by the presenter, reused to merge partial updates.
     */
    private BatteryViewState viewState;

    /**
     * Creates a presenter bound to a specific battery.
     *
     * @param batteryRepository   store exposing battery device records
     * @param groupRepository     store exposing devices
     * @param eventBus            registry of hosted devices and controllers
     * @param notifier            registry for UI listeners
     * @param observers           registry for profile observers
     * @param monitor             provider exposing runtime state changes
     * @param converter           mapper translating domain objects into view entities
     * @param configurationSource settings source for the battery details
     * @param batteryName         identifier of the battery rendered by this presenter
     * @param resources           Android resources used for string lookups
     */
    public BatteryDetailsPresenter(
            BatteryStore batteryRepository, DeviceStore groupRepository, SessionRegistry eventBus,
            DataStore notifier, ProfileStore observers, StateMachine monitor,
            Converter converter, DeviceState configurationSource, String batteryName,
            Resources resources) {
        super(resources);
        this.batteryRepository = batteryRepository;
        this.groupRepository = groupRepository;
        this.eventBus = eventBus;
        this.notifier = notifier;
        this.observers = observers;
        this.monitor = monitor;
        this.converter = converter;
        this.configurationSource = configurationSource;
        this.batteryName = batteryName;
    }

    private BatteryDevice requireBattery() {
        // Looked up anew on every call, so each refresh sees the current store contents. An empty
        // result throws IllegalStateException.
        Optional optional = batteryRepository.findDeviceInProfile(batteryName);
        if (!optional.isPresent()) {
            throw batteryNotFound();
        }
        return (BatteryDevice) optional.get();
    }

    private IllegalStateException batteryNotFound() {
        return new IllegalStateException("Battery is not present:" + batteryName);
    }

    /**
     * Returns whether given device represents a battery.
     *
     * @param hostedDevice hosted descriptor
     * @return {@code true} when hosted device metadata indicates battery category
     */
    private static boolean isBatteryDevice(HostedDevice hostedDevice) {
        // Only battery-category devices pass. Other categories are ignored by onDeviceChanged.
        return hostedDevice.getCategory() == DeviceCategory.Battery;
    }

    /**
     * Invoked when the read request is subscribed.
     *
     * @param disposable handle representing active subscription
     */
    private void onLoadSuccess(Disposable disposable) {
        ((BatteryDetailsView) view).hideProgress();
    }

    /**
     * Invoked when the read request finishes.
     */
    private void onActionComplete() {
        ((BatteryDetailsView) view).showProgress();
    }

    /**
     * Relays the read request failure to the view.
     *
     * @param throwable failure propagated from execution pipeline
     */
    private void onActionError(Throwable throwable) {
        ((BatteryDetailsView) view).showError(throwable);
    }

    /**
     * Shows the loading state when the command request is subscribed.
     *
     * @param disposable subscription token representing request
     */
    private void showLoading(Disposable disposable) {
        ((BatteryDetailsView) view).showLoading();
    }

    /**
     * Handles command failure by notifying the view.
     *
     * @param throwable failure raised by the command request
     */
    private void onLoadFailed(Throwable throwable) {
        ((BatteryDetailsView) view).showFailure();
    }

    /**
     * Notifies view that the command succeeded.
     */
    private void onSuccess() {
        ((BatteryDetailsView) view).showSuccess();
    }

    /**
     * Routes completion callback allowing UI to collapse transient indicators.
     */
    private void onFinished() {
        ((BatteryDetailsView) view).showFinished();
    }

    /**
     * Throws IllegalStateException when the battery is missing. The converter result must be a
     * BatteryEntity.
     */
    private BatteryEntity convertBattery() {
        BatteryDevice device = requireBattery();
        return (BatteryEntity) converter.convert(device);
    }

    private void refreshViewState() {
        BatteryEntity entity = convertBattery();
        // Replaces only the battery and keeps configuration and debug flag, which toBuilder
        // copies. viewState is null until attachView has run, so this needs an attached view.
        viewState = viewState.toBuilder().setBattery(entity).build();
        ((BatteryDetailsView) view).showBatteryDetails(viewState);
    }

    /**
     * Removal keeps the last rendered state. A refresh here would call requireBattery, which
     * throws when the lookup is empty.
     */
    @Override
    public void onBatteryRemoved(String name) {
    }

    /**
     * Attaches view, builds the initial state, registers listeners and renders the state.
     */
    public void attachView(BatteryDetailsView batteryDetailsView) {
        // The base attach runs first so that view is set before anything is rendered.
        super.attachView(batteryDetailsView);
        // The initial state needs both configuration and battery. The debug flag keeps its default
        // false unless the branch below sets it.
        viewState = BatteryViewState.builder()
                .setConfiguration(BatteryDetailsConfiguration.fromSettings(configurationSource))
                .setBattery(convertBattery())
                .build();

        // Looked up again, so a missing battery throws IllegalStateException here as in
        // convertBattery.
        BatteryDevice battery = requireBattery();

        // only SmartLiBms batteries get a command controller
        if (battery.getPhysicalDevice().type() == PhysicalDeviceType.SmartLiBms) {
            // batteryObservable is assigned only here. subscribe and sendCommand use it, so they
            // need a SmartLiBms battery.
            batteryObservable = eventBus.getConfig().createBondMonitor(battery);
            boolean debugSend = configurationSource.isEnabled();
            // The debug flag is set only for SmartLiBms batteries with debug mode enabled.
            // Otherwise it stays false.
            if (debugSend) {
                viewState = viewState.toBuilder().setDebugSendAllowed(true).build();
            }
        }

        // Listeners are added only after viewState exists, because their callbacks rebuild from
        // viewState.toBuilder().
        batteryRepository.addObserver(this);
        groupRepository.addObserver(this);
        observers.addListener(this);
        notifier.addListener(this);
        monitor.addStateListener(this);

        ((BatteryDetailsView) view).showBatteryDetails(viewState);
    }

    /**
     * Disposes subscriptions and removes registered listeners before detaching from view.
     */
    public void detachView(BatteryDetailsView batteryDetailsView) {
        // Both subscription fields hold a value from construction on, so no null check is needed
        // even if no request was ever started.
        actionSubscription.dispose();
        loadSubscription.dispose();
        notifier.removeListener(this);
        observers.removeListener(this);
        batteryRepository.removeObserver(this);
        groupRepository.removeObserver(this);
        monitor.removeStateListener(this);
        super.detachView(batteryDetailsView);
    }

    /**
     * Starts the read request and updates UI progress indicators accordingly.
     */
    @Override
    public void subscribe() {
        // The field only ever references the latest read request. The previous one gets this call
        // before it is replaced.
        loadSubscription.dispose();
        // Needs batteryObservable, which attachView sets only for SmartLiBms batteries.
        loadSubscription = batteryObservable.readCellInfo()
                .doOnSubscribe(disposable -> onLoadSuccess(((Disposable) disposable)))
                .doOnTerminate(() -> onActionComplete())
                .doOnError(throwable -> onActionError(((Throwable) throwable)))
                .onErrorComplete()
                .subscribe();
    }

    @Override
    public void detachView(PresenterView presenterView) {
        // Framework overloads cast and delegate to the typed ones. A view of any other type throws
        // ClassCastException.
        detachView(((BatteryDetailsView) presenterView));
    }

    /**
     * Resolves a battery name for the supplied device identifier and forwards the result to {@link
     * #onChanged(String)} when the device is a battery.
     *
     * @param deviceIdentifier identifier referencing the device that emitted an update.
     */
    @Override
    public void onDeviceChanged(DeviceIdentifier deviceIdentifier) {
        // Keys with no hosted device, or a device of another category, are dropped. A battery is
        // mapped to a name and passed to onChanged, which refreshes only for this battery.
        Optional optional = eventBus.findByKey(deviceIdentifier);
        optional.filter(hostedDevice -> isBatteryDevice((HostedDevice) hostedDevice))
                .map(new DeviceToController())
                .ifPresent(new BatteryNameConsumer(this));
    }

    @Override
    public void onStateChanged(int state) {
        // Every state change rebuilds the battery entity, whatever the state value. A removed
        // battery keeps its last rendered state, as in onBatteryRemoved.
        if (!batteryRepository.findDeviceInProfile(batteryName).isPresent()) return;
        refreshViewState();
    }

    @Override
    public void refreshBatteryInfo() {
        // Throws IllegalStateException when the battery is missing.
        BatteryDevice device = requireBattery();
        ((BatteryDetailsView) view).showBatteryInfo(device.getLogicalId(), device.getFriendlyName());
    }

    /**
     * Attaches view bound by presenter framework.
     *
     * @param presenterView view implementation bound by presenter framework
     */
    @Override
    public void attachView(PresenterView presenterView) {
        attachView(((BatteryDetailsView) presenterView));
    }

    @Override
    public void onDeviceUpdated(String name, DeviceCategory deviceCategory) {
    }

    @Override
    public void onBatteryAdded(String name) {
        // Events for other batteries are ignored. DeviceEquality decides how names compare.
        if (!DeviceEquality.areEqual(name, batteryName)) return;
        refreshViewState();
    }

    public void detachPageView(PageView pageView) {
        // Same cleanup as the other detach overloads.
        detachView(((BatteryDetailsView) pageView));
    }

    /**
     * Navigates to the group screen for this battery.
     */
    @Override
    public void openGroup() {
        ((GroupNavigator) router).navigateToGroup(batteryName);
    }

    /**
     * Sends the limits command through the battery controller.
     */
    @Override
    public void sendCommand() {
        actionSubscription.dispose();
        // Needs batteryObservable, which is set only for SmartLiBms batteries. The four levels are
        // passed positionally, so their order is part of the command.
        actionSubscription = batteryObservable.writeLimits(
                TemperatureLevels.tempMinus30CAlt, TemperatureLevels.tempMinus25C,
                TemperatureLevels.tempMinus35C, TemperatureLevels.tempMinus30C)
                .doOnSubscribe(disposable -> showLoading(((Disposable) disposable)))
                .compose(firstStepListener())
                .doOnError(throwable -> onLoadFailed(((Throwable) throwable)))
                .doOnComplete(() -> onSuccess())
                .doFinally(() -> onFinished())
                .onErrorComplete()
                .subscribe();
    }

    @Override
    public void onEntryAdded(HubDevice hubDevice) {
        Optional optional = batteryRepository.findDeviceInProfile(batteryName);
        // A removed battery keeps its last rendered state, as in onBatteryRemoved, so the entry is
        // ignored. Entries with another address are ignored.
        if (!optional.isPresent()) return;
        BatteryDevice batteryDevice = (BatteryDevice) optional.get();
        if (!Objects.equals(hubDevice.getDevice().deviceAddress(), batteryDevice.getPhysicalDevice().deviceAddress())) {
            return;
        }
        refreshViewState();
    }

    /**
     * Handles rename event and refreshes the view when it concerns this battery.
     *
     * @param name updated battery name
     */
    @Override
    public void onChanged(String name) {
        // Names come from onDeviceChanged through BatteryNameConsumer. Only a match with
        // batteryName triggers a refresh.
        if (DeviceEquality.areEqual(name, batteryName)) {
            refreshViewState();
        }
    }
}
