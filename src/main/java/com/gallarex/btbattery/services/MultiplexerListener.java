/*
 * Keeps the alarm service's silenced set in step with the device store for batteries behind a
 * multiplexer, and re-evaluates a battery each time its silenced status flips. It reaches the
 * service's private state only through BatteryAlarmService's package-level static accessors.
 */
package com.gallarex.btbattery.services;

import app.battery2.BatteryDevice;
import device.DeviceCategory;
import device.PhysicalDeviceType;
import app.hub.HubDevice;
import java.util.Optional;
import device.store.DeviceStore;

class MultiplexerListener
implements DeviceStore.StoreListener {
    final BatteryAlarmService owner;

    private void handleBattery(BatteryDevice batteryDevice) {
        BatteryAlarmService.handleBattery(this.owner, batteryDevice);
    }

    @Override
    public void onDeviceUpdated(String deviceIdentifier, DeviceCategory deviceCategory) {
        if (deviceCategory != DeviceCategory.Battery) {
            return;
        }
        // Looked up in the default store rather than the current scope, so out-of-scope batteries
        // still update the silenced set.
        Optional optional = BatteryAlarmService.getDefaultSource(this.owner).findDeviceInProfile(deviceIdentifier);
        if (!optional.isPresent()) {
            return;
        }
        BatteryDevice batteryDevice = (BatteryDevice) optional.get();
        if (batteryDevice.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return;
        }
        boolean silenced = BatteryAlarmService.getMultiplexerService(this.owner).hasDeviceWithType(batteryDevice.getLogicalId(), batteryDevice.getCategory());
        // Set add and remove return true only on a real change, so an id already present and still
        // silenced triggers nothing; re-evaluation finds the battery in the current scope.
        if (silenced && BatteryAlarmService.getSilencedBatteries(this.owner).add(batteryDevice.getLogicalId()) || !silenced && BatteryAlarmService.getSilencedBatteries(this.owner).remove(batteryDevice.getLogicalId())) {
            BatteryAlarmService.getCurrentSource(this.owner).findDeviceInProfile(batteryDevice.getLogicalId()).ifPresent(battery -> handleBattery((BatteryDevice) battery));
        }
    }

    @Override
    public void onEntryAdded(HubDevice hubDevice) {
    }

    MultiplexerListener(BatteryAlarmService batteryAlarmService) {
        this.owner = batteryAlarmService;
    }
}
