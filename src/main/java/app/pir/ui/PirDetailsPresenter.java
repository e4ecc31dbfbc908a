/*
 * Keeps a PIR detail screen in step with one device. subscribeAll attaches the view and renders
 * once, then registers this presenter with four sources: the device registry, a status channel, a
 * data-store notification source and a state machine. unsubscribeAll removes all four
 * registrations. Callbacks carrying a logical id refresh only when it matches the identifier,
 * integer state changes always refresh, and device-key changes are first resolved through the
 * session registry. Every refresh rebuilds the immutable PirDetails held in details and pushes it
 * to the view.
 */
package app.pir.ui;

import app.battery.details.DeviceToController;
import app.fenvivio.ZalrevelPirDeviceEntity;
import app.connection.SessionRegistry;
import app.devices2.DeviceRegistry;
import app.convert.Converter;
import remote.DataStore;
import app.observers.StateMachine;
import util.StringUtils;

import devices.model.ZalrevelPirDevice;

import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;

import java.util.Objects;
import java.util.Optional;

import mvp.presenter.PresenterView;

import presenter.BasePresenter;

public final class PirDetailsPresenter
        extends BasePresenter
        implements PirView, devices.model.DeviceRegistry.DeviceListener, DataStore.NotificationListener,
        DeviceRegistry.Listener, StateMachine.StateListener {

    private final String identifier;

    private final devices.model.DeviceRegistry repository;

    private final DeviceRegistry statusChannel;

    private final SessionRegistry deviceFinder;

    private final DataStore notificationRegistry;

    private final StateMachine stateMachine;

    private final Converter pirMapper;

    /**
     * Starts from the builder defaults, and each refresh rebuilds from this value with toBuilder.
     */
    private PirDetails details = PirDetails.builder().build();

    public PirDetailsPresenter(String identifier,
                               devices.model.DeviceRegistry repository,
                               DeviceRegistry statusChannel,
                               SessionRegistry deviceFinder,
                               DataStore notificationRegistry,
                               StateMachine stateMachine,
                               Converter pirMapper) {
        this.identifier = identifier;
        this.repository = repository;
        this.statusChannel = statusChannel;
        this.deviceFinder = deviceFinder;
        this.notificationRegistry = notificationRegistry;
        this.stateMachine = stateMachine;
        this.pirMapper = pirMapper;
    }

    /**
     * A missing device throws IllegalArgumentException. A null display name, signal strength,
     * connectivity status or formatted voltage from the entity makes the builder throw
     * NullPointerException.
     */
    private void refreshDetails() {
        Optional<ZalrevelPirDevice> device = this.repository.findDevice(this.identifier);
        if (device.isEmpty()) {
            throw new IllegalArgumentException("Pir does not exist: " + this.identifier);
        }

        ZalrevelPirDeviceEntity entity = (ZalrevelPirDeviceEntity) this.pirMapper.convert(device.get());
        this.details = this.details.toBuilder()
                .setCardName(entity.getDisplayName())
                .setDeviceName(StringUtils.isEmpty(entity.getFriendlyName()) ?
                        null : entity.getName())
                .setSignalStrength(entity.getSignalStrength())
                .setConnectivityStatus(entity.getConnectivityStatus())
                .setScreenFired(entity.isScreenFired())
                .setAlarming(entity.isVoltageAlarming())
                .setBatteryVoltageFormatted(entity.getFormattedVoltage())
                .setLastActivityTime(entity.getCurrentTime())
                .setUpdateTime(entity.getFormattedUpdatedAtTime())
                .build();

        ((PirDetailsView) this.view).showDetails(this.details);
    }

    public void subscribeAll(PirDetailsView pageView) {
        // This calls super, not attachView, because this class's attachView calls subscribeAll and
        // would recurse. The view must be attached before refreshDetails casts and uses it.
        super.attachView(pageView);

        this.refreshDetails();
        this.repository.addListener(this);
        this.statusChannel.addListener(this);
        this.notificationRegistry.addListener(this);
        this.stateMachine.addStateListener(this);
    }

    private static boolean isZalrevelDevice(HostedDevice device) {
        return device.getCategory() == DeviceCategory.ZalrevelPir;
    }

    @Override
    public void onDeviceChanged(DeviceIdentifier identifierKey) {
        // Only a device found by key and in the ZalrevelPir category gets through. It is mapped by
        // DeviceToController, and the result reaches onStateChanged(String) through
        // NameChangeConsumer, which refreshes when it matches the identifier.
        this.deviceFinder.findByKey(identifierKey)
                .filter(PirDetailsPresenter::isZalrevelDevice)
                .map(new DeviceToController())
                .ifPresent(new NameChangeConsumer(this));
    }

    @Override
    public void onStateChanged(int oldState) {
        // Any state-machine change refreshes, with no identifier filter.
        this.refreshDetails();
    }

    public void unsubscribeAll(PirDetailsView pageView) {
        // Listeners are removed before the base class detaches the view, so callbacks stop before
        // the view is handed back.
        this.notificationRegistry.removeListener(this);
        this.repository.removeListener(this);
        this.statusChannel.removeListener(this);
        this.stateMachine.removeStateListener(this);

        super.detachView(pageView);
    }

    @Override
    public void onStateChanged(String logicalId) {
        // Events for other devices are ignored.
        if (!Objects.equals(logicalId, this.identifier))
            return;
        this.refreshDetails();
    }

    @Override
    public void attachView(PresenterView view) {
        subscribeAll((PirDetailsView) view);
    }

    @Override
    public void notifyRemoved(String logicalId) {
        if (!Objects.equals(logicalId, this.identifier))
            return;
        this.refreshDetails();
    }

    @Override
    public void onPirSelected() {
        ((PirNavigator) this.router).openPir(this.identifier);
    }

    @Override
    public void detachView(PresenterView view) {
        unsubscribeAll((PirDetailsView) view);
    }
}
