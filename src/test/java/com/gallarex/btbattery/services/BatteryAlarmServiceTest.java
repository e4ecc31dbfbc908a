/*
 * Drives BatteryAlarmService with proxy fakes for one battery b1. The stats stream answers getMode
 * and getHealth from the mode and heating fields. The profile store answers find with the limits
 * field and captures the registered listener. Each AlarmNotifier call is recorded as its name and
 * first argument. Tests change the fields after start() and fire the listener, so the service sees
 * the new values.
 */
package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.battery2.BatteryDevice;
import app.battery2.ProfileBatteryStore;
import app.battery4.ControlState;
import app.battery4.StatsSource;
import app.battery4.ThermalThresholds;
import app.connection.SessionRegistry;
import app.device4.ProfileStore;
import app.device4.ServiceLevel;
import app.reflect.DeviceState;
import app.reflect.Temperature;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.store.DeviceStore;
import io.reactivex.Flowable;
import testsupport.Fakes;

import org.junit.Test;

/**
 * Temperature alarms: a battery blocked by the cold while its heating is off raises the blocked
 * alarm, and the alarm is cleared once the heating is on; a battery colder than supported gets its
 * notice only once it has reported its limits.
 */
public class BatteryAlarmServiceTest {

    private final List<String> calls = new ArrayList<>();
    private final List<ProfileStore.ProfileListener> dataListeners = new ArrayList<>();
    /**
     * Returned by getHealth; Disabled at first, so a blocked battery starts with its heating off.
     */
    private ControlState heating = ControlState.Disabled;
    /**
     * Returned by getMode; Blocked unless a test changes it before starting.
     */
    private ServiceLevel mode = ServiceLevel.Blocked;
    /**
     * Returned by the profile store's find; empty until a test stores reported thresholds before
     * firing the listener.
     */
    private Optional<ThermalThresholds> limits = Optional.empty();

    @Test
    public void blockedBatteryAlarmsUntilItsHeatingIsOn() {
        started();
        heating = ControlState.Enabled;
        dataListeners.get(0).onChanged("b1");

        // The pair recorded with heating Disabled repeats with clearNotification once heating is
        // Enabled and the listener has fired.
        assertEquals(List.of("resetNotification b1", "notifyLowBattery b1",
                "clearNotification b1", "notifyLowBattery b1"), calls);
    }

    @Test
    public void unsupportedTemperatureWaitsForTheBatteryLimits() {
        mode = ServiceLevel.Unsupported;
        started();
        ThermalThresholds reported = new ThermalThresholds();
        // Only the two restored thresholds are filled, and the rest of the object keeps its
        // defaults.
        reported.setChargingRestored(Temperature.fromCelsius(-25));
        reported.setDischargingRestored(Temperature.fromCelsius(-30));
        limits = Optional.of(reported);
        dataListeners.get(0).onChanged("b1");

        // updateScopeNotification comes last, after the thresholds are in limits and the listener
        // has fired.
        assertEquals(List.of("clearNotification b1", "notifyLowBattery b1",
                "clearNotification b1", "notifyLowBattery b1", "updateScopeNotification b1"), calls);
    }

    private void started() {
        BatteryDevice battery = BatteryDevice.builder().identifier("b1")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(1L))
                        .deviceAddress("AA:BB:CC:DD:EE:01").type(PhysicalDeviceType.SmartLiBms).build())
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
        StatsSource stats = Fakes.proxy(StatsSource.class, (name, args) -> {
            switch (name) {
                case "getMode":
                    return mode;
                case "getHealth":
                    return heating;
                default:
                    return null;
            }
        });
        ProfileStore data = Fakes.proxy(ProfileStore.class, (name, args) -> {
            if (name.equals("addListener")) {
                dataListeners.add((ProfileStore.ProfileListener) args[0]);
            }
            if (name.equals("find")) {
                return limits;
            }
            return name.equals("openStream") ? stats : null;
        });
        DeviceState scope = Fakes.proxy(DeviceState.class,
                (name, args) -> name.equals("getSubject") ? Flowable.just(0) : null);
        AlarmNotifier notifier = Fakes.proxy(AlarmNotifier.class, (name, args) -> {
            // Only the first argument is kept, so assertions compare call order and battery id.
            calls.add(name + " " + args[0]);
            return null;
        });
        new BatteryAlarmService(Fakes.proxy(SessionRegistry.class, null), data, batteries,
                Fakes.proxy(DeviceStore.class, null), notifier, scope).start();
    }
}
