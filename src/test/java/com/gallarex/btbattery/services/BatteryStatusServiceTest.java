/*
 * Checks that the battery status service posts a battery's status as its level moves and clears it
 * once its notification is turned off. The service is built from proxy fakes whose answers read
 * the mutable fields level and notificationEnabled, so changing a field between steps changes what
 * the service reads next. Once started, the test drives it by calling the first listener the
 * service registered on the profile store. Each alarm callback call is recorded as its method name
 * and first argument, and the test compares these in order.
 */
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
import app.reflect.SignalAggregate;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.store.DeviceStore;
import io.reactivex.Flowable;
import testsupport.Fakes;

import org.junit.Test;

/**
 * Ongoing status: a battery's status is posted when first seen, and afterwards only when its level
 * has moved by the chosen step (5 %) from the level last posted; a disabled battery's status goes.
 */
public class BatteryStatusServiceTest {

    /**
     * Holds one "name firstArgument" entry per alarm callback call, in call order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Filled when the service calls addListener on the fake profile store; the test relies on
     * start registering at least one listener and always uses the first.
     */
    private final List<ProfileStore.ProfileListener> dataListeners = new ArrayList<>();
    /**
     * Read afresh on every getOptionalCode call, so each assignment in the test is the level seen
     * by the next change.
     */
    private int level = 40;
    /**
     * Read each time battery() builds a device, and both store answers call battery() anew, so a
     * change here reaches the next lookup.
     */
    private boolean notificationEnabled = true;

    @Test
    public void statusFollowsTheLevelByTheChosenStep() {
        started();
        // Trace against the 5 step: start posts at 40; 37 is only 3 away from 40, so nothing is
        // posted; 35 is 5 away from 40, so the second post follows.
        level = 37;
        dataListeners.get(0).onChanged("b1");
        level = 35;
        dataListeners.get(0).onChanged("b1");
        // With notifications off, even a 15-point drop to 20 must give only clearAlarm and no
        // further post.
        notificationEnabled = false;
        level = 20;
        dataListeners.get(0).onChanged("b1");

        assertEquals(List.of("postBatteryStatus b1", "postBatteryStatus b1", "clearAlarm b1"), calls);
    }

    private BatteryDevice battery() {
        // A new device is built on each call, so the current notificationEnabled value is always
        // the one returned.
        return BatteryDevice.builder().identifier("b1").isStatusNotificationEnabled(notificationEnabled)
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(1L))
                        .deviceAddress("AA:BB:CC:DD:EE:01").type(PhysicalDeviceType.ValbeVex).build())
                .build();
    }

    private void started() {
        // Only listGroups and findDeviceInProfile are answered, both with the one battery; every
        // other method returns null.
        ProfileBatteryStore batteries = Fakes.proxy(ProfileBatteryStore.class, (name, args) -> {
            switch (name) {
                case "listGroups":
                    return List.of(battery());
                case "findDeviceInProfile":
                    return Optional.of(battery());
                default:
                    return null;
            }
        });
        StatsSource stats = Fakes.proxy(StatsSource.class, (name, args) -> {
            switch (name) {
                case "getOptionalCode":
                    return OptionalInt.of(level);
                case "getPrimaryState":
                    return SignalAggregate.Strong;
                default:
                    return null;
            }
        });
        ProfileStore data = Fakes.proxy(ProfileStore.class, (name, args) -> {
            if (name.equals("addListener")) {
                dataListeners.add((ProfileStore.ProfileListener) args[0]);
            }
            // Every openStream call, for any id, gets the same stats fake; all other methods
            // return null.
            return name.equals("openStream") ? stats : null;
        });
        DeviceState scope = Fakes.proxy(DeviceState.class, (name, args) -> {
            switch (name) {
                case "getSubject":
                    return Flowable.just(0);
                case "getPriority":
                    return 5;
                default:
                    return null;
            }
        });
        AlarmCallback callback = Fakes.proxy(AlarmCallback.class, (name, args) -> {
            // args[0] is read unchecked, so every callback method the service calls here must take
            // at least one argument.
            calls.add(name + " " + args[0]);
            return null;
        });
        // The session registry and device store get a null handler; the test sets no answers for
        // them.
        new BatteryStatusService(Fakes.proxy(SessionRegistry.class, null), data, batteries,
                Fakes.proxy(DeviceStore.class, null), scope, callback).start();
    }
}
