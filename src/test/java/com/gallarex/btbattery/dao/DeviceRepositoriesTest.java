/*
 * Stores each device kind through the repository DatabaseHolder makes for it and reads it back:
 * batteries and groups, voltmeters, charge controllers with settings, switchers with ports and
 * listeners, ZalrevelPir devices and their links, and hubs. Every host is a new Bluetooth device
 * with identifier NONE, so saving the logical device must also store its host and link to it. The
 * factory results are cast to their store types to reach these save and list methods, and a new
 * holder is opened before each test.
 */
package com.gallarex.btbattery.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.battery2.CircuitType;
import app.battery2.FenviVio;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.devices5.DeviceRepository;
import app.hub.HubDevice;
import app.hub.HubDeviceId;
import app.hub.HubRemoteId;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;

import device.BluetoothPhysicalDevice;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.store.DeviceStore;

import devices.model.DeviceRegistry;
import devices.model.ZalrevelPirDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each device kind stored through the repository DatabaseHolder builds for it, on a host the
 * database does not know yet, and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceRepositoriesTest {

    /**
     * Replaced before each test by open.
     */
    private DatabaseHolder holder;

    @Before
    public void open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // No migration listener is passed, and get() blocks until the database is ready.
        holder.initializeAsync(null).get();
    }

    /**
     * Builds a host that is not stored yet, leaving the repository under test to store it.
     */
    private static PhysicalDevice newHost(String address, String name, PhysicalDeviceType type) {
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress(address)
                .name(name)
                .type(type)
                .build();
    }

    @Test
    public void batteryIsStoredWithItsHost() {
        BatteryStore batteries = (BatteryStore) holder.createBatteryRepository();

        // updateDevice returns the stored battery, and its logical id is what the read-back is
        // matched against.
        BatteryDevice saved = batteries.updateDevice(BatteryDevice.builder()
                .identifier("battery-1")
                .host(newHost("AA:BB:CC:DD:EE:04", "SmartBat-A0104", PhysicalDeviceType.ValbeVex))
                .friendlyName("Starter")
                .build());

        List<BatteryDevice> all = new ArrayList<>(batteries.listDevices());
        assertEquals(1, all.size());
        assertEquals(saved.getLogicalId(), all.get(0).getLogicalId());
        assertEquals("Starter", all.get(0).getFriendlyName());
        assertEquals("AA:BB:CC:DD:EE:04", all.get(0).getPhysicalDevice().deviceAddress());
        assertEquals(PhysicalDeviceType.ValbeVex, all.get(0).getPhysicalDevice().type());
    }

    @Test
    public void voltmeterIsStoredWithItsHost() {
        ProfileService voltmeters = (ProfileService) holder.createTrendRepository();

        // The read-back is compared to the id of the returned copy, not to the identifier passed
        // in.
        VoltmeterDevice saved = voltmeters.copyProfile(VoltmeterDevice.builder()
                .identifier("")
                .host(newHost("AA:BB:CC:DD:EE:05", "Battery Monitor", PhysicalDeviceType.Voltmeter))
                .friendlyName("House")
                .capacity(2)
                .build());

        List<VoltmeterDevice> all = new ArrayList<>(voltmeters.getProfiles());
        assertEquals(1, all.size());
        assertEquals(saved.getLogicalId(), all.get(0).getLogicalId());
        assertEquals("House", all.get(0).getFriendlyName());
        assertEquals(2, all.get(0).getCapacity());
        assertEquals(PhysicalDeviceType.Voltmeter, all.get(0).getPhysicalDevice().type());
        // The same physical identifier on both sides shows that the saved voltmeter and the listed
        // one point at the same host row.
        assertEquals(saved.getPhysicalDevice().identifier(), all.get(0).getPhysicalDevice().identifier());
    }

    @Test
    public void chargeControllerIsStoredWithItsHostAndSettings() {
        ControllerService controllers = (ControllerService) holder.createMultiplexedRepository();

        // withSettings stores the controller and its settings together; the cut-off of 11100 is
        // read back by logical id below.
        PeldevikController saved = controllers.withSettings(PeldevikController.builder()
                .identifier("controller-1")
                .host(newHost("AA:BB:CC:DD:EE:06", "Peldevik-0106", PhysicalDeviceType.Peldevik))
                .friendlyName("Solar")
                .build(), PeldevikControllerSettings.newBuilder().setCutOffVoltage(11100).build());

        List<PeldevikController> all = new ArrayList<>(controllers.listIdentifiers());
        assertEquals(1, all.size());
        assertEquals(saved.getLogicalId(), all.get(0).getLogicalId());
        assertEquals("Solar", all.get(0).getFriendlyName());
        assertEquals(PhysicalDeviceType.Peldevik, all.get(0).getPhysicalDevice().type());
        // The settings come through tryGet by logical id, not from the listed controller.
        assertEquals(11100, controllers.tryGet(saved.getLogicalId()).get().getCutOffVoltage());
    }

    @Test
    public void switcherIsStoredWithItsHostAndPorts() {
        DeviceRepository switchers = (DeviceRepository) holder.createReadingRepository();

        // One port with index 1 and name Lights, both checked on the read-back.
        SwitcherController saved = switchers.updateController(SwitcherController.builder()
                .setIdentifier("switcher-1")
                .setHost(newHost("AA:BB:CC:DD:EE:07", "Switcher-0107", PhysicalDeviceType.SmartSwitcher))
                .setFriendlyName("Cabin")
                .setSwitchers(List.of(Switcher.builder().setIdentifier("port-1").setSwitcherIndex(1).setName("Lights").build()))
                .build());

        List<SwitcherController> all = new ArrayList<>(switchers.getAll());
        assertEquals(1, all.size());
        SwitcherController read = all.get(0);
        assertEquals(saved.getLogicalId(), read.getLogicalId());
        assertEquals("Cabin", read.getFriendlyName());
        assertEquals(PhysicalDeviceType.SmartSwitcher, read.getPhysicalDevice().type());
        List<Switcher> ports = read.getSwitcherList();
        assertEquals(1, ports.size());
        assertEquals("Lights", ports.get(0).getName());
        assertEquals(1, ports.get(0).getSwitcherIndex());
    }

    @Test
    public void switcherChangesReachTheListenersUntilTheyStop() {
        DeviceRepository switchers = (DeviceRepository) holder.createReadingRepository();
        List<String> heard = new ArrayList<>();
        // The listener is kept in a variable so the same object can be removed later; writing
        // heard::add a second time would make a new object that removal might not match.
        DeviceRepository.DeviceRemovalListener listener = heard::add;
        switchers.addRemovalListener(listener);

        SwitcherController saved = switchers.updateController(SwitcherController.builder()
                .setIdentifier("switcher-2")
                .setHost(newHost("AA:BB:CC:DD:EE:09", "Switcher-0109", PhysicalDeviceType.SmartSwitcher))
                .setFriendlyName("Garage")
                .build());
        // Despite its type name, the listener is called on a save and gets the saved controller's
        // logical id.
        assertEquals(List.of(saved.getLogicalId()), heard);

        switchers.removeRemovalListener(listener);
        // Saving again after removal must not reach the listener, so the list stays at one entry.
        switchers.updateController(saved);
        assertEquals(1, heard.size());
    }

    @Test
    public void pirIsStoredWithItsHost() {
        DeviceRegistry pirs = (DeviceRegistry) holder.createProfileRepository();

        ZalrevelPirDevice saved = pirs.register(ZalrevelPirDevice.builder()
                .withIdentifier("")
                .withHost(newHost("AA:BB:CC:DD:EE:08", "Zalrevel-0108", PhysicalDeviceType.ZalrevelPir))
                .withFriendlyName("Porch")
                .build());

        List<ZalrevelPirDevice> all = new ArrayList<>(pirs.listDevices());
        assertEquals(1, all.size());
        assertEquals(saved.getLogicalId(), all.get(0).getLogicalId());
        assertEquals("Porch", all.get(0).getFriendlyName());
        assertEquals(PhysicalDeviceType.ZalrevelPir, all.get(0).getPhysicalDevice().type());
    }

    @Test
    public void pirLinkIsReadBackFromItsHost() {
        device.DeviceRepository links = holder.createDeviceRepository();
        // The host is stored first so it has an assigned identifier to link the logical device to.
        PhysicalDevice host = links.replace(newHost("AA:BB:CC:DD:EE:10", "Zalrevel-0110", PhysicalDeviceType.ZalrevelPir));

        links.addWithParent("pir:7", DeviceCategory.ZalrevelPir, host.identifier(), null);

        // findById takes the host's identifier and returns the logical record attached to it.
        device.DeviceRepository.LogicalDeviceData read = (device.DeviceRepository.LogicalDeviceData) links.findById(host.identifier()).get();
        assertEquals("pir:7", read.logicalId());
        assertEquals(DeviceCategory.ZalrevelPir, read.type());
    }

    @Test
    public void hubIsStoredForItsDeviceAndFoundByItsRemoteId() {
        PhysicalDevice device = holder.createDeviceRepository()
                .replace(newHost("AA:BB:CC:DD:EE:0E", "Multiplexer", PhysicalDeviceType.Multiplexer));
        DeviceStore hubs = holder.createControllerRepository();

        // The hub starts with an unassigned hub id and no devices; its remote id is attached
        // afterwards, keyed by the physical device's identifier.
        hubs.addEntry(HubDevice.builder().hubDeviceId(HubDeviceId.UNASSIGNED).device(device).devices(List.of()).build());
        hubs.linkEntry(device.identifier(), HubRemoteId.of("hub-1"));

        // Lookup by remote id works only because linkEntry attached "hub-1" above.
        HubDevice read = (HubDevice) hubs.findEntry(HubRemoteId.of("hub-1")).get();
        assertEquals(device.identifier(), read.getDevice().identifier());
        assertEquals(PhysicalDeviceType.Multiplexer, read.getDevice().type());
        assertEquals(1, hubs.listDevices().size());
    }

    @Test
    public void batteryGroupIsStoredWithItsMembers() {
        BatteryStore batteries = (BatteryStore) holder.createBatteryRepository();
        // Saved without a friendly name; only its logical id matters here.
        BatteryDevice battery = batteries.updateDevice(BatteryDevice.builder()
                .identifier("battery-1")
                .host(newHost("AA:BB:CC:DD:EE:0F", "SmartBat-A0115", PhysicalDeviceType.ValbeVex))
                .build());

        batteries.updateGroup(FenviVio.builder().identifier("group-1").name("Boat").circuitType(CircuitType.Serial).build());
        // Called with the battery's id and the group id, this puts the battery into the group, as
        // the member list below shows.
        batteries.renameGroup(battery.getLogicalId(), "group-1");

        List<FenviVio> groups = new ArrayList<>(batteries.listDeviceGroups());
        assertEquals(1, groups.size());
        assertEquals("Boat", groups.get(0).getName());
        assertEquals(CircuitType.Serial, groups.get(0).getCircuitType());
        List<BatteryDevice> members = new ArrayList<>(groups.get(0).getBatteries());
        assertEquals(1, members.size());
        assertEquals(battery.getLogicalId(), members.get(0).getLogicalId());

        // A removed group lets its batteries go, and keeps them.
        batteries.deleteGroup("group-1");
        // The group list is empty but the battery is still listed.
        assertTrue(batteries.listDeviceGroups().isEmpty());
        assertEquals(1, batteries.listDevices().size());
    }
}
