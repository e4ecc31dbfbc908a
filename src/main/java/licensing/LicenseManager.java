/*
 * Runs license checks over the network for smart batteries and keeps per-device state keyed by
 * device address. check stores one subscription per address through LicenseSubscriber and
 * resubscribe. runLicenseCheck wraps the request from buildLicenseRequest with the bookkeeping:
 * the checking set, the last-error map, listener callbacks and the failure alert. A
 * NetworkException shows the alert. After each check ends, or when a session is created,
 * reportIfClear cancels the alert once no smart battery still holds such an error. start runs
 * checkAll and registers for session events; stop undoes this and clears all state.
 */
package licensing;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;

import com.gallarex.btbattery.network.ClientInfo;
import com.gallarex.btbattery.network.License;
import com.gallarex.btbattery.network.LicenseApi;

import component.Component;

import app.connection.SessionRegistry;

import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import com.google.common.base.Strings;

import api.errors.NetworkException;

import java.util.Optional;
import java.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Function;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.SingleSource;
import io.reactivex.Scheduler;

import valbevex.BatteryNameParser;

import app.profile.contract.DeviceProfileStore;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

public final class LicenseManager implements Component, LicenseChecker {
    private final BatteryStore batteryRepository;
    private final SessionRegistry connectionManager;
    /**
     * Holds addresses whose check has been subscribed and has not yet terminated; check uses this
     * set to skip a device that is already being checked.
     */
    private final Set<String> checkingDevices;
    /**
     * Holds the last error per address; a later failure replaces the entry, and a completed check
     * removes it.
     */
    private final Map<String, Throwable> errors;
    /**
     * Every network error passes through this mapper first, so recorded errors, listener callbacks
     * and the NetworkException tests all see the mapped error.
     */
    private final Function<? super Throwable, ? extends Throwable> errorMapper;
    /**
     * Copy-on-write, so listeners can be added or removed while a notify loop is iterating.
     */
    private final Collection<LicenseChecker.LicenseListener> listeners;
    private final LicenseApi networkClient;
    private final Scheduler scheduler;
    private final LicenseAlert statusCallback;
    private final DeviceProfileStore licenseStore;
    /**
     * Holds one Disposable per address; each new check disposes the previous one and replaces it.
     */
    private final Map<String, Disposable> subscriptions;
    /**
     * Each created session triggers a new decision on whether the alert can be cancelled.
     */
    private final SessionRegistry.RegistryListener connectionListener = new SessionRegistry.NoOpRegistryListener() {
        @Override // app.connection.SessionRegistry.NoOpRegistryListener, app.connection.SessionRegistry.RegistryListener
        public void onCreated(HostedDevice device) {
            LicenseManager.onConnectionRestored(LicenseManager.this);
        }
    };

    public LicenseManager(BatteryStore batteryRepository, SessionRegistry connectionManager, LicenseAlert statusCallback, DeviceProfileStore licenseStore, LicenseApi networkClient, Function<? super Throwable, ? extends Throwable> errorMapper, Executor executor) {
        this.batteryRepository = batteryRepository;
        this.connectionManager = connectionManager;
        this.statusCallback = statusCallback;
        this.licenseStore = licenseStore;
        this.networkClient = networkClient;
        this.errorMapper = errorMapper;
        // observeOn uses this scheduler, so each request's results are delivered on the given
        // executor.
        this.scheduler = Schedulers.from(executor);
        this.listeners = new CopyOnWriteArrayList();
        this.subscriptions = new HashMap();
        this.checkingDevices = new HashSet();
        this.errors = new HashMap();
    }

    /**
     * Keeps only the stored batteries that pass needsLicenseCheck; if none pass, checkAll only
     * cancels the alert.
     */
    public Collection<BatteryDevice> getSmartBatteries() {
        Collection<BatteryDevice> result = new ArrayList<>();
        for (BatteryDevice battery : (Collection<BatteryDevice>) this.batteryRepository.listDevices()) {
            if (needsLicenseCheck(battery.getPhysicalDevice())) {
                result.add(battery);
            }
        }
        return result;
    }

    @Override // licensing.LicenseChecker
    public void checkAll() {
        // Clears any shown alert before the new round; a check that fails with a NetworkException
        // shows it again.
        this.statusCallback.cancel();
        Collection<BatteryDevice> bs = getSmartBatteries();
        for (HostedDevice device : bs) {
            check(device);
        }
    }

    @Override // licensing.LicenseChecker
    public void check(HostedDevice device) {
        // While a device's check is running, calling check again starts no second request.
        if (isChecking(device)) {
            return;
        }
        // Map.compute passes LicenseSubscriber this address's previous Disposable, which is null
        // the first time; the new subscription it returns is stored. A device without an address
        // makes getDeviceId throw UnsupportedOperationException here.
        this.subscriptions.compute(getDeviceId(device), new LicenseSubscriber(this, device));
    }

    /**
     * A static bridge that lets LicenseSubscriber reach the private resubscribe.
     */
    public static Disposable resubscribeFor(LicenseManager manager, HostedDevice hostedDevice, String str, Disposable disposable) {
        return manager.resubscribe(hostedDevice, str, disposable);
    }

    private Disposable resubscribe(HostedDevice device, String deviceId, Disposable disposable) {
        // The previous entry is null for an address that has never been checked. Otherwise
        // dispose() is called on it before the new entry takes its place.
        if (disposable != null) {
            disposable.dispose();
        }
        // runLicenseCheck has already recorded and reported any failure; onErrorComplete then
        // swallows it, so subscribe() receives no unhandled error.
        return runLicenseCheck(device).onErrorComplete().subscribe();
    }

    @Override // licensing.LicenseChecker
    public boolean isChecking(HostedDevice device) {
        return this.checkingDevices.contains(getDeviceId(device));
    }

    /**
     * On subscribe the address is marked as checking, and listeners' onSuccess callbacks run. On
     * either terminal event the mark is removed. On completion the error is cleared, the session's
     * signal monitor is reset and listeners get onFinished. On failure the error is recorded,
     * listeners get onError and a NetworkException shows the alert. doAfterTerminate runs
     * reportIfClear last, once the error map is up to date.
     */
    private Completable runLicenseCheck(HostedDevice device) {
        return buildLicenseRequest(device.getPhysicalDevice())
                .doOnSubscribe(subscription -> markChecking(device, (Disposable) subscription))
                .doOnTerminate(() -> unmarkChecking(device))
                .doOnComplete(() -> clearError(device))
                .doOnError(error -> recordError(device, (Throwable) error))
                .doOnComplete(() -> resetDevice(device))
                .doOnSubscribe(subscription -> onSuccess(device, (Disposable) subscription))
                .doOnComplete(() -> onFinished(device))
                .doOnError(error -> onFailure(device, (Throwable) error))
                .doOnError(error -> handleGlobalError((Throwable) error))
                .doAfterTerminate(() -> reportIfClear());
    }

    /**
     * The address keys every per-device map and set, so a device without one makes each keyed
     * lookup throw UnsupportedOperationException.
     */
    private String getDeviceId(HostedDevice device) {
        if (device.getPhysicalDevice().deviceAddress() == null) {
            throw new UnsupportedOperationException("Supporting of network devices is not added yet");
        }
        return device.getPhysicalDevice().deviceAddress();
    }

    private void markChecking(HostedDevice device, Disposable subscription) {
        this.checkingDevices.add(getDeviceId(device));
    }

    private void unmarkChecking(HostedDevice device) {
        this.checkingDevices.remove(getDeviceId(device));
    }

    private void clearError(HostedDevice device) {
        this.errors.remove(getDeviceId(device));
    }

    private void recordError(HostedDevice device, Throwable error) {
        this.errors.put(getDeviceId(device), error);
    }

    private void resetDevice(HostedDevice device) {
        this.connectionManager.getConfig().createSignalMonitor(device).reset();
    }

    private void onSuccess(HostedDevice device, Disposable subscription) {
        notifySuccess(device);
    }

    private void onFinished(HostedDevice device) {
        notifyFinished(device);
    }

    private void onFailure(HostedDevice device, Throwable error) {
        notifyFailure(device, error);
    }

    private void handleGlobalError(Throwable error) {
        // The alert is raised only for errors that are NetworkException after mapping; other
        // failures reach listeners only.
        if (error instanceof NetworkException) {
            this.statusCallback.show();
        }
    }

    private Completable buildLicenseRequest(final PhysicalDevice physicalDevice) {
        ClientInfo clientInfo = ClientInfo.create("com.example.multidevices", "1.38.175", physicalDevice.getName());
        // Errors are mapped before observeOn, so every later step sees the mapped error on the
        // scheduler's thread. On success the license string is handed to the profile store.
        // ignoreElement drops the value and leaves only completion or error. doFinally logs the
        // finish on success, on error and on dispose.
        return this.networkClient.checkLicense(clientInfo)
                .onErrorResumeNext(error -> mapError((Throwable) error))
                .observeOn(this.scheduler)
                .doOnSubscribe(disposable -> logStart(physicalDevice, (Disposable) disposable))
                .doFinally(() -> logFinish(physicalDevice))
                .doOnSuccess(license -> storeLicense(physicalDevice, (License) license))
                .doOnError(error -> logFailure(physicalDevice, (Throwable) error))
                .ignoreElement();
    }

    /**
     * Returns a failed Single, so onErrorResumeNext carries on with the mapped error instead of
     * the original one.
     */
    private SingleSource mapError(Throwable error) {
        return Single.error(this.errorMapper.apply(error));
    }

    private static void logStart(PhysicalDevice physicalDevice, Disposable disposable) {
        Timber.tag("license").i("[%s] Starting license check", physicalDevice.deviceAddress());
    }

    private static void logFinish(PhysicalDevice physicalDevice) {
        Timber.tag("license").i("[%s] Finished license check", physicalDevice.deviceAddress());
    }

    private void storeLicense(PhysicalDevice physicalDevice, License license) {
        this.licenseStore.renameProfile(physicalDevice, license.getLicense());
    }

    private static void logFailure(PhysicalDevice physicalDevice, Throwable error) {
        Timber.tag("license").w(error, "[%s] Failed to check license: %s", physicalDevice.deviceAddress(), error.getMessage());
    }

    @Override // licensing.LicenseChecker
    public boolean needsLicenseCheck(PhysicalDevice physicalDevice) {
        // True only for a ValbeVex whose name parses as valid and which has no stored profile.
        if (physicalDevice.type() != PhysicalDeviceType.ValbeVex) {
            return false;
        }
        // A null name is turned into an empty string before it is parsed.
        String name = Strings.nullToEmpty(physicalDevice.getName());
        if (!BatteryNameParser.isValidName(name)) {
            return false;
        }
        return !this.licenseStore.findProfile(physicalDevice).isPresent();
    }

    @Override // component.Component
    public void start() {
        // Checks every smart battery first, then listens for new sessions.
        checkAll();
        this.connectionManager.addListener(this.connectionListener);
    }

    @Override // component.Component
    public void stop() {
        // The listener is removed before state is cleared, and dispose() is called on every
        // subscription. After stop, isChecking is false and getLastError is empty for every
        // device.
        this.connectionManager.removeListener(this.connectionListener);
        // Registered LicenseListeners are dropped as well, so they must be added again after a
        // later start.
        this.listeners.clear();
        for (Disposable request : this.subscriptions.values()) {
            request.dispose();
        }
        this.subscriptions.clear();
        this.checkingDevices.clear();
        this.errors.clear();
    }

    @Override // licensing.LicenseChecker
    public void addListener(LicenseChecker.LicenseListener listener) {
        this.listeners.add(listener);
    }

    @Override // licensing.LicenseChecker
    public void removeListener(LicenseChecker.LicenseListener listener) {
        this.listeners.remove(listener);
    }

    @Override // licensing.LicenseChecker
    public Optional<Throwable> getLastError(HostedDevice device) {
        // The result is empty unless a check for this address has failed since its last completion
        // or since stop.
        return Optional.ofNullable(this.errors.get(getDeviceId(device)));
    }

    @Override // licensing.LicenseChecker
    public Completable createLicenseRequest(PhysicalDevice physicalDevice) {
        // Returns the bare request: it logs and stores the license, but leaves the checking set,
        // the error map, the listeners and the alert untouched.
        return buildLicenseRequest(physicalDevice);
    }

    private void notifyFailure(HostedDevice device, Throwable error) {
        for (LicenseChecker.LicenseListener callback : this.listeners) {
            callback.onError(device, error);
        }
    }

    private void notifySuccess(HostedDevice device) {
        for (LicenseChecker.LicenseListener callback : this.listeners) {
            callback.onSuccess(device);
        }
    }

    private void notifyFinished(HostedDevice device) {
        for (LicenseChecker.LicenseListener callback : this.listeners) {
            callback.onFinished(device);
        }
    }

    static void onConnectionRestored(LicenseManager licenseManager) {
        // Called by the session listener for each created session.
        licenseManager.reportIfClear();
    }

    public static Stream flattenOptional(Optional optional) {
        return streamOf(optional);
    }

    // Turns an optional into a stream of zero or one element.
    private static Stream streamOf(Optional optional) {
        return (Stream) optional.map(new ValueToStream()).orElse(Stream.empty());
    }

    // Cancels the alert once no smart battery has a network error left.
    private void reportIfClear() {
        Collection<BatteryDevice> bs = getSmartBatteries();
        // Example: with two smart batteries, one whose last error is a NetworkException and one
        // with no error, hasError is true and the alert stays. Once the first check completes, its
        // error is cleared and this call cancels the alert. Errors of any other type never keep
        // the alert shown.
        boolean hasError = bs.stream().map(new LastErrorFunction(this)).flatMap(new OptionalFlattener()).anyMatch(NetworkException.class::isInstance);
        if (!hasError) {
            this.statusCallback.cancel();
        }
    }
}
