package com.gallarex.btbattery.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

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

    private DatabaseHolder holder;

    @Before
    public void open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
    }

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
        assertEquals(saved.getPhysicalDevice().identifier(), all.get(0).getPhysicalDevice().identifier());
    }
}
