/*
 * Function form of owner.getDeviceSettings: each input is cast to String, and the owner's result
 * is returned as is.
 */
package bms.ble;

import java.util.function.Function;

public final class StringCommandMapper implements Function {
    public final BatteryBleDevice owner;

    public StringCommandMapper(BatteryBleDevice owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object text) {
        return this.owner.getDeviceSettings((String) text);
    }
}
