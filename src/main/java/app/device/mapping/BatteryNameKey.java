package app.device.mapping;

import app.fenvivio.BatteryEntity;

import java.util.function.Function;

/**
 * Sort key of a battery in its group: the name shown for it.
 */
public final class BatteryNameKey implements Function<BatteryEntity, String> {

    @Override
    public String apply(BatteryEntity battery) {
        return battery.getDisplayName();
    }
}
