/*
 * Builds one session object per device. Each is bound to the wrapped context, the shared
 * StateMachine and a fresh numeric id as a string, and some also get the negated scan check, the
 * DeviceCallback or a filter lambda. Every create method draws its id from one AtomicInteger, so
 * ids never repeat across the objects this factory returns.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.content.Context;
import android.content.ContextWrapper;

import app.bluetooth.DeviceFeatureFactory;
import bms.ble.BatteryBleDevice;
import app.boost.BoostDevice;
import app.boost.BoostSessionCallbacks;
import device.PhysicalDevice;
import app.zalrevel.ZalrevelDevice;
import app.zalrevel.ZalrevelSession;
import app.peldevik.BatteryDevice;
import app.peldevik.PeldevikDevice;
import app.ble.multiplexer.ControllerApi;
import app.ble.multiplexer.MultiplexerDevice;
import app.observers.StateMachine;
import app.profile.contract.ProfileMatcher;
import valbevex.BatteryReader;
import valbevex.ValbeVexConnection;
import app.bluetooth.switcher.SmartSwitcher;
import app.bluetooth.switcher.SmartSwitcherDevice;
import app.thermal.DeviceCallback;
import app.voltmeter2.VoltmeterDevice;
import app.voltmeter2.VoltmeterListener;

import java.util.concurrent.atomic.AtomicInteger;

public final class BluetoothTaskFactory implements DeviceFeatureFactory {
    private final ScanAllowedCheck scanAllowed;
    private final ProfileMatcher deviceFilter;
    private final DeviceCallback dataStore;
    private final Context context;
    /**
     * Shared by all create methods; incrementAndGet is atomic, so concurrent calls never receive
     * the same id.
     */
    private final AtomicInteger idCounter;
    private final StateMachine settings;

    public BluetoothTaskFactory(Context context, StateMachine settings,
                                ScanAllowedCheck scanAllowed, DeviceCallback dataStore,
                                ProfileMatcher deviceFilter) {
        this.context = new ContextWrapper(context);
        this.settings = settings;
        this.scanAllowed = scanAllowed;
        this.dataStore = dataStore;
        this.deviceFilter = deviceFilter;
        // Starts at zero, so the first id handed out is "1", then "2", "3" and so on.
        this.idCounter = new AtomicInteger(0);
    }

    @Override
    public ZalrevelSession createRssiReader(PhysicalDevice deviceInfo) {
        return new ZalrevelDevice(context, String.valueOf(idCounter.incrementAndGet()),
                deviceInfo, settings);
    }

    @Override
    public ControllerApi createServiceDiscovery(PhysicalDevice deviceInfo) {
        return new MultiplexerDevice(context, String.valueOf(idCounter.incrementAndGet()),
                deviceInfo, settings);
    }

    @Override
    public BoostSessionCallbacks createCharacteristicCache(PhysicalDevice deviceInfo) {
        return new BoostDevice(context, String.valueOf(idCounter.incrementAndGet()),
                deviceInfo, settings);
    }

    @Override
    public SmartSwitcher createNotifier(PhysicalDevice deviceInfo) {
        return new SmartSwitcherDevice(context, String.valueOf(idCounter.incrementAndGet()), deviceInfo,
                settings);
    }

    @Override
    public BatteryDevice createMtuNegotiator(PhysicalDevice deviceInfo) {
        // scanAllowed is read once here. Later changes do not reach an already created
        // PeldevikDevice.
        return new PeldevikDevice(context, String.valueOf(idCounter.incrementAndGet()), deviceInfo,
                settings, !scanAllowed.isAllowed());
    }

    @Override
    public bms.ble.BatteryDevice createBatteryReader(PhysicalDevice deviceInfo) {
        // The only create method that also passes the DeviceCallback.
        return new BatteryBleDevice(context, String.valueOf(idCounter.incrementAndGet()),
                deviceInfo, settings, dataStore);
    }

    @Override
    public VoltmeterListener createCommandQueue(PhysicalDevice deviceInfo) {
        return new VoltmeterDevice(context, String.valueOf(idCounter.incrementAndGet()),
                deviceInfo, settings);
    }

    @Override
    public BatteryReader createDeviceInfoReader(PhysicalDevice deviceInfo) {
        // The lambda asks deviceFilter each time it is invoked, so filter changes reach an
        // existing ValbeVexConnection, unlike the scan check that PeldevikDevice receives only
        // once.
        return new ValbeVexConnection(context, String.valueOf(idCounter.incrementAndGet()),
                deviceInfo, settings, () -> isDeviceAllowed(deviceInfo));
    }

    /**
     * The result of matches() is boxed to Boolean and returned as is by the lambda above.
     */
    private Boolean isDeviceAllowed(PhysicalDevice device) {
        return deviceFilter.matches(device);
    }

    /**
     * Has a single method, so callers can pass a lambda; its result is negated before it reaches
     * PeldevikDevice.
     */
    public interface ScanAllowedCheck {
        boolean isAllowed();
    }
}
