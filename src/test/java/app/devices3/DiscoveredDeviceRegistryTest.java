/*
 * Unit tests, without Robolectric or a database, of how DiscoveredDeviceRegistry merges sightings
 * into unique ids. Scan results go in through registerDiscoveredDevice, which returns the id of
 * the entry they land in. Server devices go in through registerPresentDevice as a DeviceRequest
 * keyed by a DataPollResult, which returns the id they joined, if any. The four cases fix the
 * merge rules: a repeated scan, a matching address, a null address with a matching name, and a
 * name shared by devices of different type and address.
 */
package app.devices3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.bluetooth.BluetoothScanner;
import app.reflect.SignalStrength;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import model.DataPollResult;
import model.DeviceRequest;

import java.util.Optional;

import org.junit.Test;

/**
 * Discovery lists each device once: a device seen again in a scan, or known to the server under
 * the same address or name, joins the entry it already has.
 */
public class DiscoveredDeviceRegistryTest {

    private static PhysicalDevice device(String name, String address, PhysicalDeviceType type) {
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .name(name)
                .deviceAddress(address)
                .type(type)
                .build();
    }

    /**
     * The signal is strong, the timestamp is 0 and the supplier always answers TRUE; none of these
     * affects the ids checked here.
     */
    private static BluetoothScanner.ScanResult scan(PhysicalDevice device) {
        return BluetoothScanner.ScanResult.create(device, SignalStrength.StrongSignal, 0L, () -> Boolean.TRUE);
    }

    @Test
    public void aDeviceScannedTwiceIsListedOnce() {
        DiscoveredDeviceRegistry registry = new DiscoveredDeviceRegistry();
        PhysicalDevice battery = device("SmartBat-A1234", "AA:BB:CC:00:11:22", PhysicalDeviceType.ValbeVex);

        String first = registry.registerDiscoveredDevice(scan(battery));
        // Scanning the same device again must return the first id and must not add a second entry.
        String second = registry.registerDiscoveredDevice(scan(battery));

        assertEquals(first, second);
        assertEquals(1, registry.getUniqueIds().size());
    }

    @Test
    public void aServerDeviceJoinsTheScannedOneByAddress() {
        DiscoveredDeviceRegistry registry = new DiscoveredDeviceRegistry();
        PhysicalDevice battery = device("SmartBat-A1234", "AA:BB:CC:00:11:22", PhysicalDeviceType.ValbeVex);
        String scanned = registry.registerDiscoveredDevice(scan(battery));

        // The server copy has the same address as the scanned device, and the DataPollResult key 7
        // is what the lookup below uses.
        Optional<String> known = registry.registerPresentDevice(DeviceRequest.of(DataPollResult.of(7), battery));

        assertEquals(Optional.of(scanned), known);
        assertTrue(registry.getEntitiesById().get(scanned).isPresentOnNetworkServer());
        // After joining, the server key 7 maps back to the scanned entry's id.
        assertEquals(Optional.of(scanned), registry.getUniqueIdForDevice(DataPollResult.of(7)));
    }

    @Test
    public void aServerDeviceWithoutTheAddressJoinsByName() {
        DiscoveredDeviceRegistry registry = new DiscoveredDeviceRegistry();
        String scanned = registry.registerDiscoveredDevice(scan(device("SmartBat-A1234", "AA:BB:CC:00:11:22", PhysicalDeviceType.ValbeVex)));

        // The address is null, so only the name "SmartBat-A1234" is left to match on.
        Optional<String> known = registry.registerPresentDevice(DeviceRequest.of(DataPollResult.of(7), device("SmartBat-A1234", null, PhysicalDeviceType.ValbeVex)));

        assertEquals(Optional.of(scanned), known);
        assertEquals(1, registry.getUniqueIds().size());
    }

    @Test
    public void anotherTypeAtAnotherAddressIsANewDevice() {
        DiscoveredDeviceRegistry registry = new DiscoveredDeviceRegistry();
        String battery = registry.registerDiscoveredDevice(scan(device("Unit", "AA:BB:CC:00:11:22", PhysicalDeviceType.ValbeVex)));

        // This device shares the name "Unit" but has another address and type, so it must get its
        // own id and the registry must end up with two entries.
        String voltmeter = registry.registerDiscoveredDevice(scan(device("Unit", "AA:BB:CC:00:11:33", PhysicalDeviceType.Voltmeter)));

        assertNotEquals(battery, voltmeter);
        assertEquals(2, registry.getUniqueIds().size());
    }
}
