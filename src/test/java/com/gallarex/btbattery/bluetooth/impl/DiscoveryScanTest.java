/*
 * Tests discovery scanning: how BleDiscoveryScanner classifies six advertising devices, and
 * whether the scanning flag ends false after a stop while Bluetooth is off, after the
 * DeviceSimulator stops, and after a scan failure. Devices are switched on before the scanner
 * starts and advertise only after it has started. Results are polled with Looping.until, and
 * idling the shadow main looper lets the scanner react to adapter changes and scan callbacks.
 */
package com.gallarex.btbattery.bluetooth.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.os.Looper;

import com.gallarex.btbattery.stubs.ble.BoostStandIn;
import com.gallarex.btbattery.stubs.ble.GattStandIn;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;
import com.gallarex.btbattery.stubs.ble.SmartBatStandIn;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;
import com.gallarex.btbattery.stubs.ble.SwitcherStandIn;
import com.gallarex.btbattery.stubs.ble.VoltmeterStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.bluetooth.BluetoothScanner;
import app.ui.base.MainThreadExecutor;
import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scheduler.DeviceSimulator;
import testsupport.Looping;

/**
 * The discovery scan tells the device kinds apart by the names, services, service and manufacturer data that the
 * stand-ins advertise.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryScanTest {

    @Test
    public void advertisedDevicesAreFoundWithTheirKinds() {
        // Each device gets its own address, so the address-to-type map built below has exactly one
        // entry per device.
        List<GattStandIn> devices = List.of(
                new SmartBatStandIn("C0:00:00:00:08:01", "SmartBat-A1234"),
                new SmartLiStandIn("C0:00:00:00:08:02", "smartLi-12345"),
                new PeldevikStandIn("C0:00:00:00:08:03", "", true),
                new BoostStandIn("C0:00:00:00:08:04", "M-4820CUK"),
                new VoltmeterStandIn("C0:00:00:00:08:05", "Battery Monitor"),
                new SwitcherStandIn("C0:00:00:00:08:06", "SmartSwitcher"));
        devices.forEach(GattStandIn::switchOn);
        BleDiscoveryScanner scanner = new BleDiscoveryScanner(RuntimeEnvironment.getApplication(), () -> false);

        scanner.start();
        devices.forEach(GattStandIn::advertise);
        // The wait ends once there is one result per device, six here.
        Looping.until(() -> scanner.getResults().size() == devices.size());

        // Collectors.toMap throws on a duplicate key, so two results for the same address would
        // fail here rather than at the comparison.
        Map<String, PhysicalDeviceType> found = scanner.getResults().stream()
                .map(BluetoothScanner.ScanResult::getDevice)
                .collect(Collectors.toMap(d -> d.deviceAddress(), d -> d.type()));
        // Map equality checks both that every address was found and that each carries the expected
        // kind; for example the SmartBat name must come back as ValbeVex.
        assertEquals(Map.of("C0:00:00:00:08:01", PhysicalDeviceType.ValbeVex,
                "C0:00:00:00:08:02", PhysicalDeviceType.SmartLiBms,
                "C0:00:00:00:08:03", PhysicalDeviceType.BlackPeldevik,
                "C0:00:00:00:08:04", PhysicalDeviceType.PeldevikBoost,
                "C0:00:00:00:08:05", PhysicalDeviceType.Voltmeter,
                "C0:00:00:00:08:06", PhysicalDeviceType.SmartSwitcher), found);
    }

    @Test
    public void scanStoppedWhileBluetoothIsOffStaysStoppedWhenItComesBack() {
        new SmartLiStandIn("C0:00:00:00:08:02", "smartLi-12345").switchOn();
        BleDiscoveryScanner scanner = new BleDiscoveryScanner(RuntimeEnvironment.getApplication(), () -> false);
        scanner.start();

        // Bluetooth goes off and the looper is idled first, so the scanner has seen the adapter
        // disappear before stop is called.
        GattStandIn.adapter(false);
        shadowOf(Looper.getMainLooper()).idle();
        scanner.stop();
        // Bringing the adapter back must not restart a scan that was stopped while it was off.
        GattStandIn.adapter(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(scanner.isScanning());
    }

    @Test
    public void simulatedScanReportsDevicesOnceStarted() {
        // The simulator runs on the main-thread executor.
        DeviceSimulator scanner = new DeviceSimulator(MainThreadExecutor.mainThread());

        scanner.start();
        Looping.until(() -> !scanner.getResults().isEmpty());
        scanner.stop();
        assertFalse(scanner.isScanning());
    }

    @Test
    public void aScanThatFailsEndsSoThatItCanStartAgain() {
        new SmartLiStandIn("C0:00:00:00:08:02", "smartLi-12345").switchOn();
        BleDiscoveryScanner scanner = new BleDiscoveryScanner(RuntimeEnvironment.getApplication(), () -> false);
        scanner.start();

        // The callback list is copied first, so a handler that unregisters its callback while
        // failing does not change the collection being iterated.
        for (ScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getBluetoothLeScanner()).getScanCallbacks())) {
            // Each registered callback gets an internal-error failure, as the platform scanner
            // reports a failed scan.
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        // Idling runs whatever the failure handlers posted to the main thread before the flag is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // A failed scan must leave the scanner not scanning, which is what lets a later start
        // begin a new scan.
        assertFalse(scanner.isScanning());
    }
}
