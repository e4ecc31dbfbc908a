/*
 * Checks the charging alarm controller for a battery hosted on a multiplexer. started builds the
 * controller from proxy fakes: a battery store, a device store whose one hub lists the battery as
 * silenced or not, and a stats source that answers isCharging from the charging field. It then
 * starts the controller. The test pushes changes by calling the first profile listener the
 * controller registered. Each notifier call is logged as its method name and first argument.
 */
package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.battery2.BatteryDevice;
import app.battery2.ProfileBatteryStore;
import app.battery4.StatsSource;
import app.connection.SessionRegistry;
import app.device4.ProfileStore;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;
import app.reflect.DeviceState;
import device.BluetoothPhysicalDevice;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.store.DeviceStore;
import io.reactivex.Flowable;
import testsupport.Fakes;

import org.junit.Test;

/**
 * Blocked charging: a battery that charges raises the recharge notice once, and it is cleared when
 * charging stops; a battery silenced on its multiplexer only ever has the notice cleared.
 */
public class ChargingAlarmControllerTest {

    private final List<String> calls = new ArrayList<>();
    private final List<ProfileStore.ProfileListener> dataListeners = new ArrayList<>();
    /**
     * Starts false and is set before started, so the reads made while the controller starts
     * already see it.
     */
    private boolean charging;

    @Test
    public void chargingRaisesTheAlarmOnceUntilItStops() {
        // Expected trace: start and the first change, both while charging, give a single
        // unmuteNotification between them; the change after charging is off gives one showWarning.
        charging = true;
        started(false);
        dataListeners.get(0).onChanged("b1");
        charging = false;
        dataListeners.get(0).onChanged("b1");

        assertEquals(List.of("unmuteNotification b1", "showWarning b1"), calls);
    }

    @Test
    public void silencedBatteryIsOnlyCleared() {
        // A silenced battery gets showWarning for both the start and the change and never
        // unmuteNotification.
        charging = true;
        started(true);
        dataListeners.get(0).onChanged("b1");

        assertEquals(List.of("showWarning b1", "showWarning b1"), calls);
    }

    private void started(boolean silenced) {
        // The battery's host is of type Multiplexer, the kind the hub's device list describes.
        BatteryDevice battery = BatteryDevice.builder().identifier("b1")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(1L))
                        .deviceAddress("AA:BB:CC:DD:EE:01").type(PhysicalDeviceType.Multiplexer).build())
                .build();
        // Only listDevices and findDeviceInProfile are answered, both with this one battery.
        ProfileBatteryStore batteries = Fakes.proxy(ProfileBatteryStore.class, (name, args) -> {
            switch (name) {
                case "listDevices":
                    return List.of(battery);
                case "findDeviceInProfile":
                    return Optional.of(battery);
                default:
                    return null;
            }
        });
        // The multiplexed entry shares the identifier "b1" with the battery and carries the
        // silenced flag for the test case.
        HubDevice hub = HubDevice.builder().devices(List.of(MultiplexedDevice.builder().identifier("b1")
                .type(DeviceCategory.Battery).name("Battery").isSilenced(silenced).build())).build();
        DeviceStore multiplexers = Fakes.proxy(DeviceStore.class,
                (name, args) -> name.equals("listDevices") ? List.of(hub) : null);
        // isCharging reads the field on every call, so the test can switch charging between
        // listener calls.
        StatsSource stats = Fakes.proxy(StatsSource.class,
                (name, args) -> name.equals("isCharging") ? charging : null);
        ProfileStore data = Fakes.proxy(ProfileStore.class, (name, args) -> {
            if (name.equals("addListener")) {
                dataListeners.add((ProfileStore.ProfileListener) args[0]);
            }
            return name.equals("openStream") ? stats : null;
        });
        // Only getSubject is answered, with a one-item stream; every other method returns null.
        DeviceState scope = Fakes.proxy(DeviceState.class,
                (name, args) -> name.equals("getSubject") ? Flowable.just(0) : null);
        AlarmNotifier notifier = Fakes.proxy(AlarmNotifier.class, (name, args) -> {
            // args[0] is read unchecked, so every notifier method called here must take at least
            // one argument.
            calls.add(name + " " + args[0]);
            return null;
        });
        new ChargingAlarmController(Fakes.proxy(SessionRegistry.class, null), data, batteries, multiplexers,
                notifier, scope).start();
    }
}
