/*
 * Drives the details screen of one controller, named by controllerId, and keeps the whole view
 * state in one immutable PeldeVikDetailsState that is replaced rather than changed. attachView
 * sets the view, loads the controller and then registers with five sources; detachView undoes all
 * of them. Callbacks that concern this controller (its status id, a message carrying its id, a hub
 * entry with its physical device, or any state-machine change) call loadController. That method
 * converts the controller to a visitable entity, fills the state according to the entity's type
 * and pushes it with showState.
 */
package peldevik.details;

import app.fenvivio.DeviceVisitor;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.VisitableDevice;

import app.battery.details.DeviceToController;

import app.codec.DeviceLink;

import app.connection.SessionRegistry;

import app.hub.HubDevice;

import app.peldevik.BatteryCommands;

import app.braromex.ControllerService;
import app.braromex.PeldevikController;

import app.observers.StateMachine;

import remote.DataStore;

import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDeviceType;

import device.store.DeviceStore;

import java.util.Objects;

import app.convert.Converter;

import mvp.presenter.PresenterView;

import org.jetbrains.annotations.NotNull;

import presenter.BasePresenter;

import java.util.Collections;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Implements the screen's action interface plus the five listener interfaces that attachView
 * registers, so this one object receives all of those callbacks.
 */
public class PeldeVikDetailsPresenter extends BasePresenter implements PeldeVikDetailsView,
        ControllerService.StatusListener, DeviceStore.StoreListener, DataStore.NotificationListener,
        DeviceLink.Callback, StateMachine.StateListener {
    private final ControllerService controllerRepository;
    private final DeviceStore connectionMonitor;
    private final SessionRegistry deviceService;
    private final DataStore deviceListener;
    private final DeviceLink batteryMonitor;
    private final StateMachine notifications;
    private final Converter controllerFactory;
    /**
     * Replaced as a whole by loadController and toggleLoadPortState. It starts with the builder
     * defaults.
     */
    private PeldeVikDetailsState state;
    @NotNull
    private final String controllerId;
    private final CompositeDisposable disposables;
    /**
     * Null until loadController first runs in attachView. loadDetails and onEntryAdded read it.
     */
    private PeldevikController controller;

    public PeldeVikDetailsPresenter(ControllerService controllerRepository, DeviceStore connectionMonitor,
                                   SessionRegistry deviceService, DataStore deviceListener,
                                   DeviceLink batteryMonitor, StateMachine notifications,
                                   Converter controllerFactory, String controllerId) {
        super();
        this.state = PeldeVikDetailsState.builder().build();
        this.controllerRepository = controllerRepository;
        this.connectionMonitor = connectionMonitor;
        this.deviceService = deviceService;
        this.deviceListener = deviceListener;
        this.batteryMonitor = batteryMonitor;
        this.notifications = notifications;
        this.controllerFactory = controllerFactory;
        this.controllerId = controllerId;
        this.disposables = new CompositeDisposable();
    }

    private static boolean isPeldevikController(HostedDevice device) {
        return device.getCategory() == DeviceCategory.PeldevikController;
    }

    /**
     * Thrown by loadController when the repository has no controller for controllerId.
     */
    private static IllegalStateException controllerMissingException() {
        return new IllegalStateException("Controller is missing");
    }

    /**
     * Thrown by openFirstController and openSecondController when the state holds no entity yet.
     */
    private static IllegalStateException entityMissingException() {
        return new IllegalStateException("Controller entity is not found");
    }

    private void onSaveSuccess(Disposable disposable) {
        ((PeldeVikControllerView) this.view).showSaveSuccess();
    }

    /**
     * Shows the command's error on the view. loadDetails calls this before onErrorComplete ends
     * the error.
     */
    private void onSaveFailure(Throwable error) {
        ((PeldeVikControllerView) this.view).showError(error);
    }

    /**
     * Inverts the stored load-port flag (x ^ true is !x) and shows the new state. A state with the
     * port off becomes one with it on, and toBuilder copies all other fields.
     */
    private void toggleLoadPortState() {
        PeldeVikDetailsState current = this.state;
        boolean enabled = current.isLoadPortEnabled() ^ true;
        PeldeVikDetailsState updated = this.state = current.toBuilder().isLoadPortEnabled(enabled).build();
        ((PeldeVikControllerView) this.view).showState(updated);
    }

    private void onToggleFailure() {
        ((PeldeVikControllerView) this.view).showLoadPortError();
    }

    /**
     * Looks up the controller and throws IllegalStateException if it is absent; the exception
     * propagates out of whichever callback asked for the reload. The converter's result is cast to
     * VisitableDevice and visited. A boost entity forces manual control and the load port to
     * false, while a multiplexer entity takes both values from the entity itself. In both branches
     * the single entity becomes the controllers list, and isMultiplexerDevice comes from the
     * physical device type, not from which branch ran.
     */
    private void loadController() {
        this.controller = controllerRepository.findNamedKey(this.controllerId)
                .orElseThrow(() -> controllerMissingException());
        final PeldeVikDetailsPresenter outer = this;
        ((VisitableDevice) this.controllerFactory.convert(this.controller))
                .accept(new DeviceVisitor() {
            @Override
            public void visitPeldevikBoostEntity(PeldevikBoostEntity entity) {
                outer.state = outer.state.toBuilder()
                        .controllers(Collections.singletonList(entity))
                        .deviceName(outer.controller.getDisplayName())
                        .connectivityStatus(entity.getDeviceEntity().getConnectionState())
                        .isManualControlOfLoadPortAllowed(false)
                        .isLoadPortEnabled(false)
                        .isMultiplexerDevice(outer.controller.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer)
                        .build();
                ((PeldeVikControllerView) outer.view).showState(outer.state);
            }

            @Override
            public void visitMultiplexerEntity(PeldevikEntity entity) {
                outer.state = outer.state.toBuilder()
                        .controllers(Collections.singletonList(entity))
                        .deviceName(outer.controller.getDisplayName())
                        .connectivityStatus(entity.getDeviceEntity().getConnectionState())
                        .isManualControlOfLoadPortAllowed(entity.isLoadPortAllowed())
                        .isLoadPortEnabled(entity.isLoadPortEnabled())
                        .isMultiplexerDevice(outer.controller.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer)
                        .build();
                ((PeldeVikControllerView) outer.view).showState(outer.state);
            }
        });
    }

    /**
     * Reads the first entity in the state, so loadController must have run first; an empty list
     * throws IllegalStateException. A boost entity leads to showControllerName and a multiplexer
     * entity to showControllerError, both with controllerId.
     */
    @Override
    public void openFirstController() {
        final PeldeVikDetailsPresenter outer = this;
        ((VisitableDevice) this.state.getControllers().stream().findFirst().orElseThrow(() -> entityMissingException()))
                .accept((DeviceVisitor) (new DeviceVisitor() {
            @Override
            public void visitPeldevikBoostEntity(@NotNull PeldevikBoostEntity entity) {
                ((PeldeVikControllerView) outer.view).showControllerName(outer.controllerId);
            }

            @Override
            public void visitMultiplexerEntity(@NotNull PeldevikEntity entity) {
                ((PeldeVikControllerView) outer.view).showControllerError(outer.controllerId);
            }
        }));
    }

    /**
     * Needs the controller set by an earlier loadController. The command asks for the opposite of
     * the current flag. doOnComplete sits before onErrorComplete, so the state flips only on a
     * real completion, not on an error turned into completion. onErrorComplete also keeps the bare
     * subscribe() from receiving an error. The subscription is added to disposables, so detachView
     * disposes it.
     */
    @Override
    public void loadDetails() {
        BatteryCommands commands = this.deviceService.getConfig().createConnectionTracker(this.controller);
        this.disposables.add(commands.buildLoadCommand(this.state.isLoadPortEnabled() ^ true)
                .doOnSubscribe(disposable -> this.onSaveSuccess(disposable))
                .doOnError(throwable -> this.onSaveFailure(throwable))
                .doOnComplete(() -> this.toggleLoadPortState())
                .doFinally(() -> this.onToggleFailure())
                .onErrorComplete().subscribe());
    }

    /**
     * Uses the same lookup and fails the same way as openFirstController. A boost entity leads to
     * showFirstControllerName and a multiplexer entity to showControllerWarning.
     */
    @Override
    public void openSecondController() {
        final PeldeVikDetailsPresenter outer = this;
        ((VisitableDevice) this.state.getControllers().stream().findFirst().orElseThrow(() -> entityMissingException()))
                .accept(new DeviceVisitor() {
            @Override
            public void visitPeldevikBoostEntity(@NotNull PeldevikBoostEntity entity) {
                ((PeldeVikControllerView) outer.view).showFirstControllerName(outer.controllerId);

            }

            @Override
            public void visitMultiplexerEntity(@NotNull PeldevikEntity entity) {
                ((PeldeVikControllerView) outer.view).showControllerWarning(outer.controllerId);
            }
        });
    }

    /**
     * No action is taken here; device changes are handled by identifier in onDeviceChanged.
     */
    @Override
    public void onDeviceUpdated(String deviceId, DeviceCategory category) {
    }

    /**
     * A device that is not found, or is of another category, leaves the state untouched.
     * DeviceToController turns a match into the string that the consumer forwards.
     */
    @Override
    public void onDeviceChanged(DeviceIdentifier identifier) {
        // Only Peldevik controllers reach onMessage, which then checks them against controllerId.
        this.deviceService.findByKey(identifier)
                .filter((device) -> isPeldevikController(device))
                .map(new DeviceToController())
                .ifPresent(new ControllerNameConsumer(this));
    }

    /**
     * Reloads on every state-machine change, whatever the value of newState.
     */
    @Override
    public void onStateChanged(int newState) {
        this.loadController();
    }

    /**
     * Bridges the generic PresenterView callbacks to the typed overloads below. A view of another
     * type throws ClassCastException.
     */
    @Override
    public void attachView(PresenterView view) {
        this.attachView((PeldeVikControllerView) view);
    }

    @Override
    public void detachView(PresenterView view) {
        this.detachView((PeldeVikControllerView) view);
    }

    /**
     * Reloads only for this controller's id. A null id throws NullPointerException on equals.
     */
    @Override
    public void onStatusChanged(String id) {
        if (!id.equals(this.controllerId)) {
            return;
        }
        this.loadController();
    }

    @Override
    public void onStatusCleared(String id) {
    }

    /**
     * super.attachView runs first, so the view is set before loadController shows the state.
     * loadController runs before any listener is added, so controller is non-null when
     * onEntryAdded fires. If the controller is missing, this method throws and nothing is
     * registered.
     */
    public void attachView(PeldeVikControllerView view) {
        super.attachView(view);
        this.loadController();
        this.controllerRepository.addStatusListener((ControllerService.StatusListener) this);
        this.connectionMonitor.addObserver((DeviceStore.StoreListener) this);
        this.batteryMonitor.setCallback((DeviceLink.Callback) this);
        this.notifications.addStateListener((StateMachine.StateListener) this);
        this.deviceListener.addListener((DataStore.NotificationListener) this);
    }

    /**
     * Calls clear() on the disposables and removes every listener added in attachView before the view
     * itself is detached.
     */
    public void detachView(PeldeVikControllerView view) {
        this.disposables.clear();
        this.deviceListener.removeListener((DataStore.NotificationListener) this);
        this.notifications.removeStateListener((StateMachine.StateListener) this);
        this.batteryMonitor.removeCallback((DeviceLink.Callback) this);
        this.controllerRepository.removeStatusListener((ControllerService.StatusListener) this);
        this.connectionMonitor.removeObserver((DeviceStore.StoreListener) this);
        super.detachView(view);
    }

    /**
     * Guava's Objects.equal is null-safe, so a null id simply fails the match.
     */
    @Override
    public void onMessage(@NotNull String messageId) {
        if (!com.google.common.base.Objects.equal(messageId, this.controllerId)) {
            return;
        }
        this.loadController();
    }

    /**
     * Compares the added hub entry's device identifier with the loaded controller's physical
     * device identifier, and reloads only on a match.
     */
    @Override
    public void onEntryAdded(@NotNull HubDevice entry) {
        if (!Objects.equals(entry.getDevice().identifier(), this.controller.getPhysicalDevice().identifier())) {
            return;
        }
        this.loadController();
    }
}
