/*
 * Merges Bluetooth scan results and server-known devices into DiscoveredDeviceRegistry entities,
 * publishes the visible ones as a ViewState list to the DiscoveryPresenter view, and drives
 * connection attempts started from view callbacks. Callbacks share state in scanResults and
 * pendingDevices (the two data sources, keyed by registry id), connectingIds (ids mid-connection),
 * knownIds (addresses to connect once scanned) and connectionTasks. restoreState must run first:
 * it registers listeners, seeds both sources, rebuilds connectingIds and starts scanning or
 * polling through onScanStopped, while unbind undoes this and clears the state. A connection runs
 * connectDevice, an optional license request, then either an expiry or a full-data fetch, and ends
 * in onEntryChanged on success or onEntryEvent or handleConnectFailure on failure. Changes reach
 * the view through refreshDeviceList, which re-syncs the entities before binding.
 */
package app.devices3;

import android.content.res.Resources;
import android.os.Parcelable;
import android.os.SystemClock;

import app.battery.TapCounter;
import app.bluetooth.BluetoothScanner;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.hubs.HubScanner;
import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import app.device.attributes.Timer;
import app.observers.StateMachine;
import app.profile.ProfileRepository;
import app.profile.WorkspaceProfileId;
import app.reflect.MutableDeviceState;
import app.reflect.SignalStrength;
import app.usecase.FetchDevicesUseCase;
import app.usecase.FetchFullDeviceDataUseCase;

import api.errors.NetworkException;

import remote.DataStore;
import remote.DeviceEntry;
import model.DeviceRequest;

import com.gallarex.btbattery.services.IntListener;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;

import component.FeatureFlags;

import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import licensing.LicenseChecker;

import mvp.presenter.PresenterView;

import presenter.ExtendedView;
import presenter.PageView;
import presenter.ResourceSavedPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import javax.inject.Provider;
import timber.log.Timber;

public final class DevicePresenter extends ResourceSavedPresenter implements DiscoveryView, BluetoothScanner.ScanListener, ListenerRegistry.EntryObserver, StateMachine.StateListener {
    /**
     * Age, 30,000 ms, after which isStale treats a scan result as gone, so the entity drops to
     * NoSignal and reconnect checks ignore it.
     */
    private static final long CONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    private final BluetoothScanner connectionManager;
    private final Provider clientProvider;
    private final Provider connectorProvider;
    private final DeviceSyncService deviceRepository;
    private final ListenerRegistry deviceSettings;
    private final Timer featureFlags;
    private final StateMachine eventBus;
    private final SessionRegistry pairedDeviceSource;
    private final HubScanner preferences;
    private final MutableDeviceState appSettings;
    private final LicenseChecker connector;
    private final ProfileRepository batteryPolicy;
    private final DataStore deviceIdMapper;
    private final FeatureFlags scanController;
    private final Scheduler scheduler;
    /**
     * Registry id to DeviceRequest for devices known from sessions or the remote fetch; an id's
     * presence here is what marks its entity isPresentOnNetworkServer.
     */
    private final Map<String, DeviceRequest> pendingDevices;
    /**
     * Registry id to the newest scan result for that device; its timestamp drives staleness checks
     * and the poll loop.
     */
    private final Map<String, BluetoothScanner.ScanResult> scanResults;
    /**
     * Device addresses, not registry ids, to connect as soon as a scan reports them; each is
     * removed when used, and the set is what saveState persists.
     */
    private final Set<String> knownIds;
    /**
     * Device address to its running license-request subscription, so each address has at most one;
     * unbind disposes them all.
     */
    private final Map<String, Disposable> connectionTasks;
    private final IntListener batteryRecorder;
    /**
     * Starts disposed so the stopPolling call at the top of startPolling is harmless before any
     * poll has run.
     */
    private Disposable pollSubscription = Disposables.disposed();
    private ViewState viewState;
    private final DiscoveredDeviceRegistry deviceRegistry;
    /**
     * Registry ids whose connection is in progress; it is replaced wholesale in restoreState and
     * consulted by almost every connection callback to make completion and failure handling run
     * once.
     */
    private Set<String> connectingIds;
    /**
     * Created lazily on the first onScanStarted() call, with a capacity argument of 10.
     */
    private TapCounter recentKeys;

    public DevicePresenter(
            final BluetoothScanner connectionManager,
            final Provider clientProvider,
            final Provider connectorProvider,
            final StateMachine eventBus,
            final ListenerRegistry deviceSettings,
            final DeviceSyncService repository,
            final SessionRegistry pairedDeviceSource,
            final HubScanner preferences,
            final MutableDeviceState appSettings,
            final Timer featureFlags,
            final IntListener batteryRecorder,
            final LicenseChecker connector,
            final ProfileRepository batteryPolicy,
            final DataStore mapper,
            final FeatureFlags features,
            final Scheduler scheduler,
            final Resources resources,
            final String initialId
    ) {
        super(resources);
        this.connectionManager = connectionManager;
        this.clientProvider = clientProvider;
        this.connectorProvider = connectorProvider;
        this.eventBus = eventBus;
        this.deviceSettings = deviceSettings;
        this.deviceRepository = repository;
        this.pairedDeviceSource = pairedDeviceSource;
        this.preferences = preferences;
        this.appSettings = appSettings;
        this.featureFlags = featureFlags;
        this.batteryRecorder = batteryRecorder;
        this.connector = connector;
        this.batteryPolicy = batteryPolicy;
        this.deviceIdMapper = mapper;
        this.scanController = features;
        this.scheduler = scheduler;
        this.pendingDevices = Maps.newHashMap();
        this.scanResults = Maps.newHashMap();
        this.connectingIds = Sets.newHashSet();
        this.knownIds = Sets.newHashSet();
        this.connectionTasks = Maps.newHashMap();
        this.viewState = ViewState.builder().build();
        this.deviceRegistry = new DiscoveredDeviceRegistry();
        // A preset address acts like a remembered one: the first scan result for it goes straight
        // to connectDevice.
        if (initialId != null) {
            knownIds.add(initialId);
        }
    }

    /**
     * The tick value is unused; the list is rebuilt only when a stale scan still shows a signal,
     * so an idle list costs one stream pass per second.
     */
    private void onPollTick(final Long tick) {
        if (hasActiveSignal()) {
            refreshDeviceList();
        }
    }

    /**
     * Builds an entity from a scan alone: a null name becomes "", a null address throws
     * NullPointerException, and presence defaults to false, which syncDeviceStates overrides from
     * pendingDevices. The pairing flag is a supplier, so isMultiplexerScanResult is only evaluated
     * when it is read.
     */
    private DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder buildScannedState(final String id, final BluetoothScanner.ScanResult scanResult) {
        return DiscoveredDeviceEntity.builder()
                .uniqueId(id)
                .name(Strings.nullToEmpty(scanResult.getDevice().getName()))
                .details(Objects.requireNonNull(scanResult.getDevice().deviceAddress()))
                .signalStrength(scanResult.getSignalStrength())
                .isPresentOnNetworkServer(false)
                .deviceType(scanResult.getDevice().type())
                .willRequestPairingOnConnection(() -> isMultiplexerScanResult(scanResult));
    }

    /**
     * Builds an entity for a device known only from pendingDevices: no scan means NoSignal, it is
     * present on the server by definition, and it never asks for pairing.
     */
    private DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder buildPairedState(final String id, final DeviceRequest request) {
        return DiscoveredDeviceEntity.builder()
                .uniqueId(id)
                .name(Strings.nullToEmpty(request.getDevice().getName()))
                .details(request.getDevice().deviceAddress())
                .signalStrength(SignalStrength.NoSignal)
                .isPresentOnNetworkServer(true)
                .deviceType(request.getDevice().type())
                .willRequestPairingOnConnection(() -> alwaysFalse());
    }

    /**
     * Used by refreshDeviceList to decide which ids appear in the list. Checks run in order: an id
     * missing from the registry is hidden; a connecting id is shown even if it is pinned or has a
     * session; otherwise one with a session or a pinned setting is hidden, and the rest are shown
     * unless expired.
     */
    private boolean shouldAutoConnect(final String id) {
        final PhysicalDevice device = (PhysicalDevice) deviceRegistry.getDevicesById().get(id);
        if (device == null) {
            return false;
        } else if (connectingIds.contains(id)) {
            return true;
        } else if (pairedDeviceSource.hasEntry(device)) {
            return false;
        } else if (deviceSettings.isPinned(device)) {
            return false;
        } else {
            return !deviceSettings.isExpired(device);
        }
    }

    /**
     * A true result makes connectOrSchedule expire the device; false starts the full-data fetch
     * from pendingDevices.
     */
    private boolean isReconnectDue(final String id) {
        final DiscoveredDeviceEntity entity = (DiscoveredDeviceEntity) deviceRegistry.getEntitiesById().get(id);

        // An existing entity decides alone: not on the server gives true; on the server gives true
        // only while it still has a signal.
        if (entity != null) {
            if (!entity.isPresentOnNetworkServer()) return true;

            else return entity.getSignalStrength() != SignalStrength.NoSignal;
        }

        // No entity yet: an id absent from pendingDevices gives true, so the fetch path is only
        // reached for pending ids.
        if (!pendingDevices.containsKey(id)) return true;

        final BluetoothScanner.ScanResult scanResult = (BluetoothScanner.ScanResult) this.scanResults.get(id);

        // Pending but never scanned gives false, so the fetch runs; a scan gives true only while
        // it is fresh.
        if (scanResult == null) return false;

        final long currentTime = SystemClock.elapsedRealtime();

        return !isStale(scanResult, currentTime);
    }

    /**
     * Shared by connectDevice and the license request's completion, so both paths choose between
     * expiry and fetch the same way.
     */
    private void connectOrSchedule(final String id, final PhysicalDevice device) {
        if (isReconnectDue(id)) this.deviceSettings.expire(device);
        else startPendingConnection(id, device);
    }

    /**
     * When the checker reports a license check is needed, connectDevice first runs startConnection
     * and only reaches connectOrSchedule after the license request completes.
     */
    private boolean canConnectDirectly(final PhysicalDevice device) {
        return connector.needsLicenseCheck(device);
    }

    /**
     * On completion the connection continues through connectOrSchedule; on error onConnectionError
     * picks the failure path, and onErrorComplete then ends the stream normally so the
     * subscription itself never errors.
     */
    private void startConnection(final String id, final PhysicalDevice device) {
        final Completable request = connector.createLicenseRequest(device)
                .doOnComplete(() -> retryConnection(id, device))
                .doOnError(error -> onConnectionError(id, device, error))
                .onErrorComplete();
        // The subscription is keyed by address and started at once; a second attempt for the same
        // address disposes the earlier request instead of letting two run.
        final Disposable previous = (Disposable) connectionTasks.put(device.deviceAddress(), request.subscribe());
        if (previous != null) {
            previous.dispose();
        }
    }

    /**
     * A NetworkException ends in handleConnectFailure and the view's unpairDevice; any other error
     * is reported as Unauthorized, which ends in the view's disconnectDevice.
     */
    private void onConnectionError(final String id, final PhysicalDevice device, final Throwable error) {
        if (error instanceof NetworkException) {
            handleConnectFailure(id, device);
        } else {
            onEntryEvent(device, ConnectionFailure.Unauthorized);
        }
    }

    private void retryConnection(final String id, final PhysicalDevice device) {
        connectOrSchedule(id, device);
    }

    /**
     * Takes only the first emitted value. With RxJava's Maybe, doOnComplete fires only when the
     * source ended empty, so exactly one of success, rejection or failure handles each attempt;
     * the error is then swallowed and the subscription is tracked in disposables.
     */
    private void startPendingConnection(final String id, final PhysicalDevice device) {
        final DeviceRequest request = (DeviceRequest) pendingDevices.get(id);
        disposables.add(((FetchFullDeviceDataUseCase) connectorProvider.get())
                .execute(FetchFullDeviceDataUseCase.DeviceRequest.of(request.getId(), device.type()))
                .firstElement()
                .doOnSuccess(value -> onConnectionSucceeded(device, id, value))
                .doOnComplete(() -> onConnectionRejected(device))
                .doOnError(error -> onConnectionFailed(device, error))
                .ignoreElement()
                .onErrorComplete()
                .subscribe());
    }

    /**
     * Hands the fetched id, history and timestamp for the settings-resolved device to the sync
     * service before marking the connection finished.
     */
    private void onConnectionSucceeded(final PhysicalDevice device, final String id, final FetchFullDeviceDataUseCase.DeviceData remoteDeviceData) {
        final PhysicalDevice resolved = this.deviceSettings.resolve(device);
        this.deviceRepository.onTransfer(
                resolved,
                remoteDeviceData.getId(),
                remoteDeviceData.getHistoricalData(),
                remoteDeviceData.getTimestamp()
        );
        // Runs while the id is still in connectingIds, because onEntryChanged returns early for
        // ids that are not connecting; the removal below is then a no-op unless onEntryChanged
        // could not resolve the id.
        onEntryChanged(resolved);
        this.connectingIds.remove(id);
        // Pins the device only when the hub scanner has no wanted hub for its address.
        if (!preferences.hasWantedHub(resolved.deviceAddress())) {
            this.deviceSettings.setPinned(resolved, true);
        }
    }

    private void onConnectionRejected(final PhysicalDevice device) {
        onEntryEvent(device, ConnectionFailure.Rejected);
    }

    /**
     * Logs, then clears the connecting state through reconnectDevice, which throws
     * IllegalArgumentException if the device is not in the registry.
     */
    private void onConnectionFailed(final PhysicalDevice device, final Throwable error) {
        Timber.e(error, "Failed to connect a network device");
        reconnectDevice(device);
    }

    /**
     * Pinned devices are skipped outright, with no state change and no refresh.
     */
    private void connectDevice(final String id, final PhysicalDevice device) {
        if (this.deviceSettings.isPinned(device)) {
            return;
        }

        // Marked before any request starts so the following refresh shows it as Connecting and
        // shouldAutoConnect keeps it visible.
        this.connectingIds.add(id);

        if (canConnectDirectly(device)) startConnection(id, device);
        else connectOrSchedule(id, device);

        refreshDeviceList();
    }

    /**
     * Acts only when the id was connecting, so repeated failure callbacks for one attempt evict
     * the device and refresh the list once.
     */
    private void disconnectDevice(final String id, final PhysicalDevice device) {
        final boolean result = connectingIds.remove(id);

        // Without this early return a failure for an id that is not connecting would still evict
        // its settings entry.
        if (!result) return;

        deviceSettings.evict(device);
        refreshDeviceList();
    }

    /**
     * Looks the registry id up by PhysicalDevice equality and takes the first match.
     */
    private void reconnectDevice(PhysicalDevice device) {
        String id = ((Map<String, PhysicalDevice>) this.deviceRegistry.getDevicesById()).entrySet().stream()
                .filter(entry -> isEntryForDevice(device, entry))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElseThrow(() -> newUnknownDeviceException(device));

        disconnectDevice(id, device);

        DiscoveredDeviceEntity entity = (DiscoveredDeviceEntity) deviceRegistry.getEntitiesById().get(id);

        ((DiscoveryPresenter) view).refreshDevice(entity);
    }

    /**
     * Entities are re-synced before filtering so connection state, signal and presence reflect the
     * current maps; ids without an entity are dropped by the null filter.
     */
    private void refreshDeviceList() {
        syncDeviceStates();

        final ViewState.ViewStateBuilder builder = this.viewState.toBuilder();

        this.viewState = builder.setDevices(this.deviceRegistry.getUniqueIds().stream()
                .filter(this::shouldAutoConnect)
                .map(this.deviceRegistry.getEntitiesById()::get)
                .filter(Objects::nonNull)
                .map(DiscoveredDeviceEntity::snapshot)
                .collect(Collectors.toList()))
                .build();

        ((DiscoveryPresenter) view).bindRouter(this.viewState);
    }

    /**
     * False with no settings entries; with entries, true unless a primary profile exists and the
     * policy does not contain it.
     */
    private void updateLoadingState() {
        boolean anyConnected = true;

        // The result is written into the current viewState and only reaches the view on the next
        // bindRouter call.
        if (this.deviceSettings.getEntries().isEmpty()) {
            anyConnected = false;
        } else {
            Optional<WorkspaceProfileId> maybeProfile = this.appSettings.findPrimary();

            if (maybeProfile.isPresent()) {
                anyConnected = this.batteryPolicy.containsProfile(maybeProfile.get());
            }
        }

        this.viewState.setAnyDeviceConnected(anyConnected);
    }

    /**
     * Three passes over ids. Example: scans {a,b}, pending {b,c}, entities {a}: a is refreshed in
     * place, b is built from its scan with presence true, and c is built from its request as a
     * server-only entry.
     */
    private void syncDeviceStates() {
        final Set set = new HashSet(this.scanResults.keySet());
        final Set<String> pairedIds = new HashSet(pendingDevices.keySet());

        // Updating through entry.setValue replaces entities without changing the map's key set
        // while it is being iterated.
        for (Map.Entry entry : (Set<Map.Entry>) (Set) this.deviceRegistry.getEntitiesById().entrySet()) {
            entry.setValue(refreshDeviceState((DiscoveredDeviceEntity) entry.getValue()));
            set.remove(((DiscoveredDeviceEntity) entry.getValue()).getKey());
            pairedIds.remove(((DiscoveredDeviceEntity) entry.getValue()).getKey());
        }

        // Ids that have a scan but no entity yet; removing each from pairedIds stops the third
        // pass from overwriting the scan-based entity.
        for (String id : (Set<String>) set) {
            final BluetoothScanner.ScanResult scanResult = (BluetoothScanner.ScanResult) this.scanResults.get(id);
            final DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder builder = buildScannedState(id, scanResult)
                    .isPresentOnNetworkServer(pendingDevices.containsKey(id));
            this.deviceRegistry.getEntitiesById().put(id, builder.build());
            pairedIds.remove(id);
        }

        // Only ids known solely from pendingDevices remain here.
        for (String id : (Set<String>) pairedIds) {
            final DeviceRequest request = (DeviceRequest) pendingDevices.get(id);
            final DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder builder = buildPairedState(id, request);
            this.deviceRegistry.getEntitiesById().put(id, builder.build());
        }
    }

    /**
     * The connection state comes from connectingIds, the signal from the scan result, and presence
     * from pendingDevices.
     */
    private DiscoveredDeviceEntity refreshDeviceState(final DiscoveredDeviceEntity entity) {
        final ConnectionState state;

        if (this.connectingIds.contains(entity.getKey())) state = ConnectionState.Connecting;
        else state = ConnectionState.Disconnected;

        final boolean pending = pendingDevices.containsKey(entity.getKey());
        final BluetoothScanner.ScanResult scanResult = (BluetoothScanner.ScanResult) this.scanResults.get(entity.getKey());
        final long currentTime = SystemClock.elapsedRealtime();
        final SignalStrength signal;

        // Missing or stale scans both become NoSignal; for example, a scan stamped at 10,000 ms
        // reads NoSignal from 40,001 ms on.
        if (scanResult == null || isStale(scanResult, currentTime)) signal = SignalStrength.NoSignal;
        else signal = scanResult.getSignalStrength();

        // Returns the same instance when nothing changed, so unchanged entities are not rebuilt on
        // every poll tick.
        if (entity.getSignalStrength() == signal
                && entity.getConnectionState() == state
                && entity.isPresentOnNetworkServer() == pending
        ) {
            return entity;
        } else {
            return entity.toBuilder()
                    .signalStrength(signal)
                    .isPresentOnNetworkServer(pending)
                    .connectionState(state)
                    .build();
        }
    }

    /**
     * Runs the use case with a fixed argument; results feed addPairedDevices, the completion goes
     * through firstStepListener, and errors are swallowed.
     */
    private void fetchRemoteDevices() {
        disposables.add(((io.reactivex.Single<List>) ((FetchDevicesUseCase) clientProvider.get()).execute("dummy"))
                .doOnSuccess(this::addPairedDevices)
                .ignoreElement()
                .compose(firstStepListener())
                .onErrorComplete()
                .subscribe());
    }

    /**
     * Only devices the registry accepts get a pendingDevices entry, under the id it returns.
     */
    private void addPairedDevices(final List pairedDevices) {
        for (DeviceRequest device : (List<DeviceRequest>) pairedDevices) {
            this.deviceRegistry.registerPresentDevice(device).ifPresent((id) -> putConnectedDevice(device, id));
        }

        // Refreshes whenever the fetched list is non-empty, even if the registry accepted none of
        // it.
        if (!pairedDevices.isEmpty()) refreshDeviceList();
    }

    private void putConnectedDevice(final DeviceRequest device, final String id) {
        this.pendingDevices.put(id, device);
    }

    /**
     * Boxes the check for the entity's pairing supplier.
     */
    private static Boolean isMultiplexerScanResult(final BluetoothScanner.ScanResult scanResult) {
        return isMultiplexerDevice(scanResult);
    }

    private static Boolean alwaysFalse() {
        return false;
    }

    /**
     * A multiplexer that advertises as not connectable asks for pairing, which makes
     * onDeviceRemoved send it to the view's pairDevice instead of connecting.
     */
    private static boolean isMultiplexerDevice(final BluetoothScanner.ScanResult scanResult) {
        return scanResult.getDevice().type() == PhysicalDeviceType.Multiplexer && !scanResult.isConnectable();
    }

    /**
     * Stopping first guarantees a single interval; ticks start after one second and repeat every
     * second on the injected scheduler.
     */
    private void startPolling() {
        stopPolling();

        // onBackpressureDrop discards ticks that arrive while a refresh is still running instead
        // of queueing them.
        this.pollSubscription = Flowable.interval(1L, 1L, TimeUnit.SECONDS, this.scheduler)
                .onBackpressureDrop()
                .doOnNext(this::onPollTick)
                .subscribe();
    }

    private void stopPolling() {
        this.pollSubscription.dispose();
    }

    // True when a stale scan result still shows a signal in the list, so the list needs a refresh.
    private boolean hasActiveSignal() {
        final long currentTime = SystemClock.elapsedRealtime();

        // Stale scans are mapped to entities through their address's hub id; once the refresh sets
        // those entities to NoSignal, later ticks return false until another scan goes stale.
        return this.scanResults.values().stream()
                .filter(scanResult -> isExpiredScan(currentTime, scanResult))
                .map(this::findDeviceStateForScanResult)
                .filter(Objects::nonNull)
                .map(DiscoveredDeviceEntity::snapshot)
                .map(DiscoveredDeviceEntity::getSignalStrength)
                .anyMatch(DevicePresenter::hasSignal);
    }

    /**
     * Strictly greater: with a scan at 10,000 ms, 40,000 ms is still fresh and 40,001 ms is stale.
     * Callers pass SystemClock.elapsedRealtime().
     */
    private boolean isStale(final BluetoothScanner.ScanResult scanResult, final long currentTimestamp) {
        return currentTimestamp > scanResult.getTimestamp() + CONNECT_TIMEOUT_MS;
    }

    private static boolean hasSignal(final SignalStrength signal) {
        return signal != SignalStrength.NoSignal;
    }

    /**
     * Compares by equals, so a device matches any registry entry with an equal value.
     */
    private static boolean isEntryForDevice(final PhysicalDevice device, final Map.Entry entry) {
        return entry.getValue().equals(device);
    }

    private static IllegalArgumentException newUnknownDeviceException(final PhysicalDevice device) {
        return new IllegalArgumentException("Connection is failed for unknown device: " + device.getName());
    }

    /**
     * Used by view callbacks; an unknown id throws IllegalStateException.
     */
    private PhysicalDevice requireDevice(final String id) {
        final PhysicalDevice device = (PhysicalDevice) this.deviceRegistry.getDevicesById().get(id);

        if (device == null) {
            throw new IllegalStateException("Device ID is not found: " + id);
        }

        return device;
    }

    /**
     * Disconnects first, so the entity the view receives has already left the connecting state.
     */
    private void handleConnectFailure(final String id, final PhysicalDevice device) {
        disconnectDevice(id, device);

        DiscoveredDeviceEntity entity = (DiscoveredDeviceEntity) this.deviceRegistry.getEntitiesById().get(id);

        if (entity != null) {
            ((DiscoveryPresenter) view).unpairDevice(entity);
        }
    }

    /**
     * Only changes and events are acted on; the other entry callbacks are deliberately empty.
     */
    @Override
    public void onEntryAdded(final PhysicalDevice device) {
    }

    /**
     * Resolves the registry id in two steps: the DataStore entry's pollResult through
     * getUniqueIdForDevice, then the device address through getUniqueIdForHubId; an unresolved
     * device is ignored.
     */
    @Override
    public void onEntryChanged(final PhysicalDevice device) {
        final Optional mapping = this.deviceIdMapper.findEntry(device.identifier());
        final String id;

        // Entries without a pollResult fall through to the address lookup.
        if (mapping.isPresent() && ((DeviceEntry) mapping.get()).pollResult() != null) {
            final Optional registryId = this.deviceRegistry.getUniqueIdForDevice(((DeviceEntry) mapping.get()).pollResult());

            if (registryId.isPresent()) id = (String) registryId.get();
            else id = null;
        } else {
            id = null;
        }

        final String resolvedId;

        if (id != null) {
            resolvedId = id;
        } else {
            // A null address throws NullPointerException here.
            Optional registryId = this.deviceRegistry.getUniqueIdForHubId(Objects.requireNonNull(device.deviceAddress()));

            if (registryId.isPresent()) resolvedId = (String) registryId.get();
            else return;
        }

        // Removing the id both ends the connecting state and makes this a one-shot completion: a
        // second change for the same id stops here.
        if (!this.connectingIds.remove(resolvedId)) {
            return;
        }

        // Reaching this point with a ZalrevelPir device resets the PIR support flag.
        if (device.type() == PhysicalDeviceType.ZalrevelPir) {
            this.scanController.resetPirSupport();
        }

        this.deviceRegistry.updateDevice(resolvedId, device);
        updateLoadingState();
        refreshDeviceList();
        // Reports the current number of settings entries after the registry and list are updated.
        this.batteryRecorder.onValue(this.deviceSettings.getEntries().size());

        DiscoveredDeviceEntity entity = (DiscoveredDeviceEntity) this.deviceRegistry.getEntitiesById().get(resolvedId);

        if (entity != null) {
            ((DiscoveryPresenter) view).connectDevice(entity);
        }
    }

    @Override
    public void onEntryRemoved(final PhysicalDevice device) {
    }

    @Override
    public void onEntryUpdated(final PhysicalDevice device) {
    }

    @Override
    public void onEntryExpired(final PhysicalDevice device) {
    }

    /**
     * Handles failures only for ids that resolve by address and are still connecting, then
     * disconnects before telling the view.
     */
    @Override
    public void onEntryEvent(final PhysicalDevice device, final ConnectionFailure failure) {
        Optional registryId = this.deviceRegistry.getUniqueIdForHubId(Objects.requireNonNull(device.deviceAddress()));

        if (!registryId.isPresent()) return;

        final String id = (String) registryId.get();

        if (!this.connectingIds.contains(id)) return;

        disconnectDevice(id, device);

        final DiscoveredDeviceEntity entity = (DiscoveredDeviceEntity) this.deviceRegistry.getEntitiesById().get(id);

        if (entity == null) return;

        // Each failure type gets its own view action; any unlisted failure, including Rejected,
        // ends in forgetDevice.
        if (failure == ConnectionFailure.BluetoothDisabled) {
            ((DiscoveryPresenter) view).showBluetoothOff();
        } else if (failure == ConnectionFailure.BluetoothPermissionsRequired) {
            ((DiscoveryPresenter) view).showBluetoothPermissionsRationale();
        } else if (failure == ConnectionFailure.Unauthorized) {
            ((DiscoveryPresenter) view).disconnectDevice(entity);
        } else if (failure == ConnectionFailure.UnsupportedModel) {
            ((DiscoveryPresenter) view).requestPairing(entity);
        } else {
            ((DiscoveryPresenter) view).forgetDevice(entity);
        }
    }

    /**
     * Runs two picker requests in sequence, 0 then 1, then remembers the entity so a later scan
     * connects it.
     */
    @Override
    public void onDeviceAdded(final DiscoveredDeviceEntity entity) {
        // publish().refCount() lets the two subscriptions below share one upstream run while both
        // are subscribed, instead of starting the requests twice.
        Completable restartRequest = Completable.complete()
                .andThen(((DiscoveryPresenter) view).createBluetoothPickerRequest(0))
                .andThen(((DiscoveryPresenter) view).createBluetoothPickerRequest(1))
                .doOnSubscribe(value -> DevicePresenter.logBluetoothRestarting(value))
                .doOnComplete(() -> logBluetoothRestartedStatic())
                .toObservable()
                .publish()
                .refCount()
                .ignoreElements();

        // The state listener is removed and progress shown while the requests run; doFinally
        // re-registers the listener and hides progress whether they complete or fail.
        Completable connectFlow = restartRequest
                .doOnComplete(() -> rememberDeviceId(entity))
                .doOnSubscribe(value -> unregisterEventListener(value))
                .doOnSubscribe(value -> onRestartReload(value))
                .doOnSubscribe(value -> onBluetoothRestarted(value))
                .doFinally(() -> DevicePresenter.assertMainThreadOn(this))
                .doFinally(() -> hideProgress())
                .doFinally(() -> registerEventListener())
                .compose(firstStepListener())
                .onErrorComplete();
        // The second subscription only observes errors; onConnectError just asserts the main
        // thread.
        Completable errorFlow = restartRequest
                .doOnError(error -> onConnectError(error))
                .doOnError(error -> DevicePresenter.ignoreError2(error))
                .onErrorComplete();
        disposables.add(connectFlow.subscribe());
        disposables.add(errorFlow.subscribe());
    }

    /**
     * Stores the entity's details, which buildScannedState sets to the address, so onScanResult's
     * address check can find it.
     */
    private void rememberDeviceId(final DiscoveredDeviceEntity entity) {
        knownIds.add(entity.getDetails());
    }

    private static void logBluetoothRestarting(final Disposable disposable) {
        Timber.i("BT adapter is restarting...");
    }

    private static void logBluetoothRestartedStatic() {
        Timber.i("BT adapter is restarted");
    }

    private void onRestartReload(final Disposable disposable) {
        assertMainThread();
    }

    private void onBluetoothRestarted(final Disposable disposable) {
        ((DiscoveryPresenter) view).showProgress();
    }

    private static void assertMainThreadOn(final DevicePresenter presenter) {
        presenter.assertMainThread();
    }

    private void hideProgress() {
        ((DiscoveryPresenter) view).hideProgress();
    }

    private void registerEventListener() {
        eventBus.addStateListener(this);
    }

    /**
     * Ignores unknown ids by throwing, and ignores ids already connecting or pinned before
     * choosing between pairing and connecting.
     */
    @Override
    public void onDeviceRemoved(final DiscoveredDeviceEntity entity) {
        final String id = entity.getUniqueId();
        final PhysicalDevice device = requireDevice(id);

        if (connectingIds.contains(id)) {
            return;
        }

        // Checked here as well as in connectDevice so a pinned multiplexer is not sent to pairing
        // either.
        if (deviceSettings.isPinned(device)) {
            return;
        }

        // Reads the entity's pairing supplier, i.e. the multiplexer check for scanned entities and
        // false for server-only ones.
        if (isPendingAction(entity)) {
            ((DiscoveryPresenter) view).pairDevice(entity);
        } else {
            connectDevice(id, device);
        }
    }

    private boolean isPendingAction(final DiscoveredDeviceEntity entity) {
        return entity.requestsPairingOnConnection();
    }

    /**
     * Unlike onDeviceRemoved there is no connecting check, so a repeat call restarts the attempt;
     * startConnection then disposes the earlier request for that address.
     */
    @Override
    public void onDeviceUpdated(final DiscoveredDeviceEntity entity) {
        final String id = entity.getUniqueId();
        final PhysicalDevice device = requireDevice(id);
        connectDevice(id, device);
    }

    /**
     * The counter is created on first use with argument 10; a true registerTap result mutes the
     * app settings and switches the view to scanning.
     */
    @Override
    public void onScanStarted() {
        if (recentKeys == null) recentKeys = new TapCounter(10);

        if (this.recentKeys.registerTap("dummy")) {
            this.appSettings.setMuted(true);
            ((DiscoveryPresenter) view).setScanning(true);
        }
    }

    /**
     * State 1 restarts the scanner only when it is not already scanning.
     */
    @Override
    public void onStateChanged(int state) {
        if (state == 1 && !connectionManager.isScanning()) {
            connectionManager.start();
        }
    }

    /**
     * Also called at the end of restoreState: when not scanning it starts a scan behind a progress
     * indicator, otherwise it shows the current list and starts polling.
     */
    @Override
    public void onScanStopped() {
        if (!connectionManager.isScanning()) {
            ((DiscoveryPresenter) view).showProgress();
            connectionManager.start();
        } else {
            ((DiscoveryPresenter) view).hideProgress();
            ((DiscoveryPresenter) view).bindRouter(this.viewState);
            startPolling();
        }
    }

    /**
     * Reasons not listed here are ignored.
     */
    @Override
    public void onScanFailed(final BluetoothScanner.ScanFailure reason) {
        switch (reason) {
            case BluetoothPermissionsMissing:
                ((DiscoveryPresenter) view).showBluetoothPermissionsRationale();
                break;
            case BluetoothDisabled:
                ((DiscoveryPresenter) view).showBluetoothOff();
                break;
            case LocationPermissionsMissing:
                ((DiscoveryPresenter) view).startDiscovery();
                break;
            case LocationServicesDisabled:
                ((DiscoveryPresenter) view).resumeScanning();
                break;
        }
    }

    /**
     * The newest result replaces any earlier one for the same id.
     */
    @Override
    public void onScanResult(final BluetoothScanner scanner, final BluetoothScanner.ScanResult scanResult) {
        final PhysicalDevice device = scanResult.getDevice();
        final String id = this.deviceRegistry.registerDiscoveredDevice(scanResult);
        this.scanResults.put(id, scanResult);

        // remove returns true only the first time, so a remembered address triggers one
        // connection; connectDevice refreshes the list itself unless the device is pinned.
        if (knownIds.remove(device.deviceAddress())) {
            connectDevice(id, device);
        } else {
            refreshDeviceList();
        }
    }

    /**
     * Called with a scanner: if it is scanning the list is shown and polling starts, otherwise
     * scan data is dropped and progress shown.
     */
    @Override
    public void onScanStarted(final BluetoothScanner scanner) {
        if (connectionManager.isScanning()) {
            ((DiscoveryPresenter) view).hideProgress();
            startPolling();
        } else {
            // After clearing, the refresh below rebuilds entities from pendingDevices alone, so
            // only server-known devices remain.
            this.scanResults.clear();
            this.deviceRegistry.getEntitiesById().clear();
            ((DiscoveryPresenter) view).showProgress();
        }

        updateLoadingState();
        refreshDeviceList();
    }

    /**
     * Stops polling and removes all three listeners before disposing connection tasks and clearing
     * state, so no callback runs against half-cleared maps. The registry itself is kept.
     */
    public void unbind(DiscoveryPresenter discoveryPresenter) {
        stopPolling();

        this.connectionManager.removeListener(this);

        deviceSettings.removeObserver(this);

        this.eventBus.removeStateListener(this);

        // Disposes each task; the map is cleared afterwards.
        Iterator<Disposable> iterator = this.connectionTasks.values().iterator();
        while (true) {
            if (!iterator.hasNext()) break;
            (iterator.next()).dispose();
        }

        // Detaches through the superclass directly, since this class's detachView calls unbind.
        super.detachView(discoveryPresenter);

        this.pendingDevices.clear();
        this.scanResults.clear();
        this.connectingIds.clear();
        this.knownIds.clear();
        this.connectionTasks.clear();

        this.viewState = ViewState.builder().build();
    }

    /**
     * Passes no saved state, so no remembered addresses are restored.
     */
    public void attachView(final PageView view) {
        restoreState((DiscoveryPresenter) view, null);
    }

    @Override
    public void detachView(final PresenterView presenterView) {
        unbind((DiscoveryPresenter) presenterView);
    }

    /**
     * Setup order: saved addresses, state listener, current scan results, session-backed devices,
     * connecting ids, loading state, scanner and settings listeners, then scanning or polling via
     * onScanStopped.
     */
    public void restoreState(final DiscoveryPresenter discovery, final Parcelable state) {
        super.restoreState(discovery, state);

        if (state != null) {
            restoreSavedDeviceIds((SavedDiscoveryState) state);
        }

        this.eventBus.addStateListener(this);

        boolean connected = false;
        boolean changed = false;

        // Results are taken only while the scanner reports scanning.
        if (this.connectionManager.isScanning()) {
            final List<BluetoothScanner.ScanResult> results = this.connectionManager.getResults();

            for (BluetoothScanner.ScanResult result : results) {
                // Remembered addresses are skipped so their next onScanResult call, not this
                // restore, triggers the connection.
                if (this.knownIds.contains(result.getDevice().deviceAddress())) {
                    continue;
                }

                final String id = this.deviceRegistry.registerDiscoveredDevice(result);
                this.scanResults.put(id, result);
            }

            // True for any non-empty result list, even if every entry was skipped above.
            connected = !results.isEmpty();
        }

        // Sessions whose DataStore entry has a pollResult become DeviceRequests keyed by that
        // pollResult.
        List pairedDevices = (List) this.pairedDeviceSource.allSessions()
                .stream()
                .map(this::findDeviceMappingFor)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .filter(DevicePresenter::hasCloudId)
                .map(DevicePresenter::toPairedDevice)
                .collect(Collectors.toList());


        for (DeviceRequest pairedDevice : (List<DeviceRequest>) pairedDevices) {
            Optional<String> registryId = this.deviceRegistry.registerPresentDevice(
                    DeviceRequest.of(pairedDevice.getId(), pairedDevice.getDevice()));

            registryId.ifPresent((id) -> savePendingDevice(pairedDevice, id));
        }

        // Refreshes only when either source supplied something.
        if (pairedDevices.isEmpty() && !connected) {
            changed = false;
        } else {
            changed = true;
        }

        if (changed) {
            refreshDeviceList();
        }

        // Rebuilt from the settings keys: each address maps to a registry id through
        // getUniqueIdForHubId, and addresses with no id are dropped.
        this.connectingIds = (Set) this.deviceSettings.listKeys()
                .stream()
                .map(PhysicalDevice::deviceAddress)
                .filter(Objects::nonNull)
                .map(this::resolveDeviceId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        updateLoadingState();

        connectionManager.addListener(this);

        this.deviceSettings.addObserver(this);
        // Runs after the listeners are added so a scan started here reports back to this
        // presenter.
        onScanStopped();

        // Fetches remote devices only when the timer reports running and the app settings are not
        // yet synced.
        if (featureFlags.isRunning2() && !appSettings.isSynced()) {
            fetchRemoteDevices();
        }

        ((DiscoveryPresenter) view).setScanning(appSettings.isActive());
    }

    @Override
    public void restoreState(final ExtendedView view, final Parcelable state) {
        restoreState((DiscoveryPresenter) view, state);
    }

    /**
     * Only the remembered addresses survive; restoreSavedDeviceIds adds them back on restore.
     */
    @Override
    public Parcelable saveState() {
        return (new SavedDiscoveryState.SavedStateBuilder()).devicesToAutoConnectWhenFound(new ArrayList<>(this.knownIds)).build();
    }

    private Optional<DeviceEntry> findDeviceMappingFor(final HostedDevice device) {
        return this.deviceIdMapper.findEntry(device.getPhysicalDevice().identifier());
    }

    private static boolean hasCloudId(final DeviceEntry entry) {
        return entry.pollResult() != null;
    }

    private void savePendingDevice(final DeviceRequest request, final String id) {
        this.pendingDevices.put(id, request);
    }

    private static DeviceRequest toPairedDevice(final DeviceEntry entry) {
        return DeviceRequest.of(entry.pollResult(), entry.device());
    }


    private void restoreSavedDeviceIds(final SavedDiscoveryState state) {
        this.knownIds.addAll(state.getDevicesToAutoConnect());
    }

    /**
     * Returns null both for a null address and for one the registry does not know; the caller
     * filters nulls out.
     */
    private String resolveDeviceId(final String deviceId) {
        if (deviceId == null) {
            return null;
        }

        final Optional registryId = this.deviceRegistry.getUniqueIdForHubId(deviceId);

        if (registryId.isPresent()) {
            return (String) registryId.get();
        }

        return null;
    }

    /**
     * A null scanned address throws NullPointerException; an unregistered address gives null,
     * which hasActiveSignal filters out.
     */
    private DiscoveredDeviceEntity findDeviceStateForScanResult(final BluetoothScanner.ScanResult scanResult) {
        final Optional<String> registryId = this.deviceRegistry.getUniqueIdForHubId(Objects.requireNonNull(scanResult.getDevice().deviceAddress()));
        return registryId.map(this::findDeviceState).orElse(null);
    }

    private static void ignoreError2(final Throwable error) {
    }

    private void unregisterEventListener(final Disposable disposable) {
        eventBus.removeStateListener(DevicePresenter.this);
    }

    /**
     * Reorders the arguments of isStale to fit the stream filter in hasActiveSignal.
     */
    private boolean isExpiredScan(final long currentTime, final BluetoothScanner.ScanResult scan) {
        return isStale(scan, currentTime);
    }

    private DiscoveredDeviceEntity findDeviceState(final String id) {
        return (DiscoveredDeviceEntity) this.deviceRegistry.getEntitiesById().get(id);
    }

    /**
     * The error itself is not used; only the main-thread assertion runs.
     */
    private void onConnectError(Throwable error) {
        assertMainThread();
    }

    // The lambda classes beside this presenter (BoundFunction, ConfigFunction, ForwardingConsumer,
    // ResultMapper, StringFunction) reach its private helpers through these.

    static DiscoveredDeviceEntity findDeviceStateFor(final DevicePresenter presenter, final String id) {
        return presenter.findDeviceState(id);
    }

    static DiscoveredDeviceEntity findDeviceStateForScanLambda(final DevicePresenter presenter, final BluetoothScanner.ScanResult scanResult) {
        return presenter.findDeviceStateForScanResult(scanResult);
    }

    static void savePendingDeviceForLambda(final DevicePresenter presenter, final DeviceRequest request, final String id) {
        presenter.savePendingDevice(request, id);
    }

    static Optional findDeviceMappingForLambda(final DevicePresenter presenter, final HostedDevice device) {
        return presenter.findDeviceMappingFor(device);
    }

    static String resolveDeviceIdForLambda(final DevicePresenter presenter, final String deviceId) {
        return presenter.resolveDeviceId(deviceId);
    }
}
