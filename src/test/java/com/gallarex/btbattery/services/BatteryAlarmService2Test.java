package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import app.battery2.BatteryDevice;
import app.battery2.ProfileBatteryStore;
import app.battery4.StatsSource;
import app.connection.SessionRegistry;
import app.device4.ProfileStore;
import app.reflect.DeviceState;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.store.DeviceStore;
import io.reactivex.Flowable;
import testsupport.Fakes;

import org.junit.Test;

/**
 * Low-level alarms: a reading under an enabled level shows that level's alarm (the lower threshold
 * first), and a reading above both levels clears the two alarms.
 */
public class BatteryAlarmService2Test {

    private final List<String> calls = new ArrayList<>();
    private final List<ProfileStore.ProfileListener> dataListeners = new ArrayList<>();
    private int percent;

    @Test
    public void readingUnderALevelShowsItsAlarm() {
        percent = 15;
        started(20, 10);

        assertEquals(List.of("setAlarmLevel b1 2", "showAlarm b1 1 15"), calls);
    }

    @Test
    public void lowerThresholdWinsAndARecoveredReadingClearsBothLevels() {
        percent = 5;
        started(20, 10);
        percent = 60;
        dataListeners.get(0).onChanged("b1");

        assertEquals(List.of("setAlarmLevel b1 1", "showAlarm b1 2 5",
                "setAlarmLevel b1 1", "setAlarmLevel b1 2"), calls);
    }

    private void started(int levelOne, int levelTwo) {
        BatteryDevice battery = BatteryDevice.builder().identifier("b1")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(1L))
                        .deviceAddress("AA:BB:CC:DD:EE:01").type(PhysicalDeviceType.ValbeVex).build())
                .build();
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
        StatsSource stats = Fakes.proxy(StatsSource.class,
                (name, args) -> name.equals("getOptionalCode") ? OptionalInt.of(percent) : null);
        ProfileStore data = Fakes.proxy(ProfileStore.class, (name, args) -> {
            if (name.equals("addListener")) {
                dataListeners.add((ProfileStore.ProfileListener) args[0]);
            }
            return name.equals("openStream") ? stats : null;
        });
        DeviceState settings = Fakes.proxy(DeviceState.class, (name, args) -> {
            switch (name) {
                case "getSubject":
                    return Flowable.just(0);
                case "isSupported":
                    return true;
                case "getLevel":
                    return (int) args[0] == 1 ? levelOne : levelTwo;
                default:
                    return null;
            }
        });
        AlarmNotifier notifier = Fakes.proxy(AlarmNotifier.class, (name, args) -> {
            StringBuilder call = new StringBuilder(name);
            for (Object arg : args) {
                call.append(' ').append(arg);
            }
            calls.add(call.toString());
            return null;
        });
        new BatteryAlarmService2(Fakes.proxy(SessionRegistry.class, null), data, batteries,
                Fakes.proxy(DeviceStore.class, null), notifier, settings).start();
    }
}
