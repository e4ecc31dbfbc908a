package com.gallarex.btbattery.services;

import app.battery2.BatteryDevice;

import java.util.function.Function;

/**
 * Gives the per-battery extra of a group's status: the battery's display name, so renaming a
 * battery of the group changes the group's state.
 */
final class BatteryProfile implements Function<BatteryDevice, String> {

    @Override
    public String apply(BatteryDevice battery) {
        return battery.getDisplayName();
    }
}
