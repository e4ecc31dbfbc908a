/*
 * Produces fake scan traffic through the Bluetooth scanner interface. start() schedules
 * emitRandomDevice on a private single-thread scheduler. Each run picks a random non-Multiplexer
 * type and builds a device whose address and numbered name come from one random index into that
 * type's address pool, then passes it to the injected executor. On the executor, publishDevice
 * attaches a random signal strength and the elapsed-realtime clock, records the result by address
 * and notifies listeners; the scan-started callback also runs there. stop() cancels the schedule,
 * and getResults returns what has accumulated.
 */
package scheduler;

import android.os.SystemClock;

import collect.CollectionUtils;
import collect.MapFactory;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import app.bluetooth.BluetoothScanner;
import app.reflect.SignalStrength;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Fake scanner that reports a randomly generated device at a fixed interval while running.
public class DeviceSimulator implements BluetoothScanner {

    /**
     * Address pools per device type, taken from other classes' static lists; a drawn index picks
     * the address and is printed into the name, and an empty pool makes nextInt throw.
     */
    private final List batteryNames;
    private final List peldevikNames;
    private final List peldevikBoostNames;
    private final List smartLiNames;
    private final List switcherNames;
    private final List voltmeterNames;
    private final List pirNames;
    /**
     * Every PhysicalDeviceType except Multiplexer; a type added to the enum without a case in
     * createRandomDevice reaches its default branch and throws.
     */
    private final List deviceTypes;

    private final ScheduledExecutorService scheduler;
    /**
     * Set by start and cleared by stop; isScanning reports whether it is non-null.
     */
    private ScheduledFuture pollTask;
    private final Executor executor;
    private final Random random;
    /**
     * Copy-on-write, so a listener added or removed during a notification loop does not disturb
     * the iteration in progress.
     */
    private final Collection listeners;
    /**
     * Keyed by device address: a repeated address replaces the earlier result, so getResults holds
     * one entry per address seen.
     */
    private final LinkedHashMap results;

    public DeviceSimulator(Executor executorService) {
        this.batteryNames = SignalEventBackend.signalIds;
        this.peldevikNames = PollingSyncBackend.serviceIds;
        this.peldevikBoostNames = SignalSimulator.UUIDS;
        this.smartLiNames = RandomSignalSimulator.UUIDS;
        this.switcherNames = RandomSignalBackend.signalIds;
        this.voltmeterNames = VoltmeterSimulator.UUIDS;
        this.pirNames = DelayedSyncBackend.timeoutIds;
        this.deviceTypes = CollectionUtils.toList(EnumSet.complementOf(EnumSet.of(PhysicalDeviceType.Multiplexer)));
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.executor = executorService;
        this.random = new Random();
        this.listeners = new CopyOnWriteArrayList();
        this.results = MapFactory.newLinkedHashMap();
    }

    private PhysicalDevice createValbeVex() {
        int id = random.nextInt(batteryNames.size());
        String address = (String) batteryNames.get(id);
        // Index 7 gives SmartBat-A0007; %04d pads to four digits, and wider indexes print in full.
        String name = String.format(Locale.ROOT, "SmartBat-A%04d", id);
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress(address)
                .name(name)
                .type(PhysicalDeviceType.ValbeVex)
                .build();
    }

    private PhysicalDevice createSmartLiBms() {
        int id = random.nextInt(smartLiNames.size());
        String address = (String) smartLiNames.get(id);
        // Five-digit padding here: index 42 becomes smartLi-D00042.
        String name = String.format(Locale.ROOT, "smartLi-D%05d", id);
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress(address)
                .name(name)
                .type(PhysicalDeviceType.SmartLiBms)
                .build();
    }

    private PhysicalDevice createRandomDevice() {
        int typeIndex = random.nextInt(deviceTypes.size());
        // Each non-Multiplexer type is equally likely. Peldevik and BlackPeldevik both yield a
        // Peldevik-typed device, so Peldevik comes up twice as often as any other type.
        switch ((PhysicalDeviceType) deviceTypes.get(typeIndex)) {
            case ValbeVex:
                return createValbeVex();
            case Peldevik:
            case BlackPeldevik:
                return createPeldevik();
            case PeldevikBoost:
                return createPeldevikBoost();
            case SmartLiBms:
                return createSmartLiBms();
            case SmartSwitcher:
                return createSwitcher();
            case Voltmeter:
                return createVoltmeter();
            case ZalrevelPir:
                return createPir();
            // Reached by any type in deviceTypes that has no case above.
            default:
                throw new IllegalStateException("Unexpected type: " + deviceTypes.get(typeIndex));
        }
    }

    private PhysicalDevice createPeldevikBoost() {
        int id = random.nextInt(peldevikBoostNames.size());
        String address = (String) peldevikBoostNames.get(id);
        String name = String.format(Locale.ROOT, "Peldevik Boost-MB%04d", id);
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress(address)
                .name(name)
                .type(PhysicalDeviceType.PeldevikBoost)
                .build();
    }

    private PhysicalDevice createPeldevik() {
        int id = random.nextInt(peldevikNames.size());
        String address = (String) peldevikNames.get(id);
        String name = String.format(Locale.ROOT, "Peldevik-M%04d", id);
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress(address)
                .name(name)
                .type(PhysicalDeviceType.Peldevik)
                .build();
    }

    private PhysicalDevice createPir() {
        int id = random.nextInt(pirNames.size());
        String address = (String) pirNames.get(id);
        String name = String.format(Locale.ROOT, "Pir-P%04d", id);
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress(address)
                .name(name)
                .type(PhysicalDeviceType.ZalrevelPir)
                .build();
    }

    private PhysicalDevice createSwitcher() {
        int id = random.nextInt(switcherNames.size());
        String address = (String) switcherNames.get(id);
        String name = String.format(Locale.ROOT, "Switcher-Y%04d", id);
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress(address)
                .name(name)
                .type(PhysicalDeviceType.SmartSwitcher)
                .build();
    }

    private PhysicalDevice createVoltmeter() {
        int id = random.nextInt(voltmeterNames.size());
        String address = (String) voltmeterNames.get(id);
        String name = String.format(Locale.ROOT, "Voltmeter-V%04d", id);
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress(address)
                .name(name)
                .type(PhysicalDeviceType.Voltmeter)
                .build();
    }

    private void notifyListeners() {
        for (ScanListener listener : (Collection<ScanListener>) listeners) {
            // Each listener gets onScanStarted with this simulator as the source.
            listener.onScanStarted(this);
        }
    }

    /**
     * Passed to each ScanResult as a method reference that yields FALSE on every call.
     */
    private static Boolean alwaysFalse() {
        return Boolean.FALSE;
    }

    private void publishDevice(PhysicalDevice physicalDevice) {
        SignalStrength[] levels = SignalStrength.values();
        // Uniform over all SignalStrength constants.
        SignalStrength level = levels[random.nextInt(levels.length)];
        // Stamped with SystemClock.elapsedRealtime, the milliseconds since boot rather than
        // wall-clock time.
        ScanResult result = ScanResult.create(physicalDevice,
                level,
                SystemClock.elapsedRealtime(),
                DeviceSimulator::alwaysFalse);

        // Stored before listeners are called, so a listener that calls getResults already sees
        // this device.
        results.put(physicalDevice.deviceAddress(), result);
        for (ScanListener listener : (Collection<ScanListener>) listeners) {
            listener.onScanResult(this, result);
        }
    }

    private void emitRandomDevice() {
        // Runs on the scheduler thread. An exception here, such as from an empty address pool,
        // ends all later runs of the fixed-delay task, while pollTask stays set.
        PhysicalDevice device = createRandomDevice();
        dispatchDevice(device);
    }

    private void notifyListenersAsync() {
        executor.execute(() -> notifyListeners());
    }

    private void dispatchDevice(PhysicalDevice device) {
        // Moves publication onto the caller-supplied executor, so listeners run there and not on
        // the scheduler thread.
        executor.execute(() -> publishDevice(device));
    }

    @Override
    public void stop() {
        if (pollTask != null) {
            // cancel(true) interrupts a run in progress, but a publish already handed to the
            // executor still runs after stop returns.
            pollTask.cancel(true);
            pollTask = null;
        }
    }

    @Override
    public void addListener(ScanListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isScanning() {
        return pollTask != null;
    }

    @Override
    public void start() {
        // A second start while scanning neither reschedules nor repeats the started notification.
        if (isScanning()) {
            return;
        }
        // Fixed delay: the first run comes 100 ms after start, and each later one 600 ms after the
        // previous run ends.
        pollTask = scheduler.scheduleWithFixedDelay(() -> emitRandomDevice(),
                100,
                600,
                TimeUnit.MILLISECONDS);

        // Dispatched through the executor like results, so whether it arrives before the first
        // result depends on that executor.
        notifyListenersAsync();
    }

    @Override
    public List getResults() {
        // Returns a new list on each call, so the caller can hold it while more results arrive.
        return new ArrayList<>(results.values());
    }
}
