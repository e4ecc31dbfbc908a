/*
 * Builds a simulated backend for each device feature the app asks for. Each backend gets the next
 * number from a shared counter as its address string, plus the factory's executor. Most methods
 * pass the PhysicalDevice through; createRssiReader drops it, and createServiceDiscovery builds
 * nothing.
 */
package scheduler;

import app.peldevik.BatteryDevice;

import app.boost.BoostSessionCallbacks;

import app.ble.multiplexer.ControllerApi;

import app.bluetooth.DeviceFeatureFactory;

import app.zalrevel.ZalrevelSession;

import app.voltmeter2.VoltmeterListener;

import valbevex.BatteryReader;

import app.bluetooth.switcher.SmartSwitcher;

import device.PhysicalDevice;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendFactory implements DeviceFeatureFactory {
    //source of sequential ids for the created backends
    private final AtomicInteger counter;

    /**
     * Passed unchanged to every backend built here; the backends shown post their listener
     * callbacks to it.
     */
    private final Executor executor;

    /* Constructor */
    public BackendFactory(Executor executor) {
        // Starts at zero and is read with incrementAndGet, so the first backend gets the id "1".
        // Being atomic, concurrent create calls never receive the same id.
        counter = new AtomicInteger(0);
        this.executor = executor;
    }

    @Override
    public ZalrevelSession createRssiReader(PhysicalDevice device) {
        // All create methods draw from this one counter, so ids are unique across backend types:
        // calling createRssiReader and then createNotifier yields "1" and then "2".
        String serializedIdentifier = String.valueOf(counter.incrementAndGet());
        return new DelayedSyncBackend(serializedIdentifier, executor);
    }

    @Override
    public ControllerApi createServiceDiscovery(PhysicalDevice device) {
        // Every call throws, so callers cannot get a ControllerApi from this factory.
        throw new IllegalStateException("Not Implemented Yet");
    }

    @Override
    public BoostSessionCallbacks createCharacteristicCache(PhysicalDevice device) {
        String serializedIdentifier = String.valueOf(counter.incrementAndGet());
        return new SignalSimulator(serializedIdentifier, device, executor);
    }


    @Override
    public SmartSwitcher createNotifier(PhysicalDevice device) {
        String serializedIdentifier = String.valueOf(counter.incrementAndGet());
        return new RandomSignalBackend(serializedIdentifier, device, executor);
    }

    @Override
    public BatteryDevice createMtuNegotiator(PhysicalDevice device) {
        String serializedIdentifier = String.valueOf(counter.incrementAndGet());
        return new PollingSyncBackend(serializedIdentifier, device, executor);
    }

    @Override
    public bms.ble.BatteryDevice createBatteryReader(PhysicalDevice device) {
        String serializedIdentifier = String.valueOf(counter.incrementAndGet());
        return new RandomSignalSimulator(serializedIdentifier, device, executor);
    }


    @Override
    public VoltmeterListener createCommandQueue(PhysicalDevice device) {
        String serializedIdentifier = String.valueOf(counter.incrementAndGet());
        return new VoltmeterSimulator(serializedIdentifier, device, executor);
    }

    @Override
    public BatteryReader createDeviceInfoReader(PhysicalDevice device) {
        String serializedIdentifier = String.valueOf(counter.incrementAndGet());
        return new SignalEventBackend(serializedIdentifier, device, executor);
    }

}
