/*
 * Wraps a DevicePresenter as a raw Function whose apply forwards each argument, cast to
 * BluetoothScanner.ScanResult, to DevicePresenter.findDeviceStateForScanLambda.
 */
package app.devices3;

import app.bluetooth.BluetoothScanner;

import java.util.function.Function;

public final class ConfigFunction implements Function {

    public final DevicePresenter target;

    public ConfigFunction(DevicePresenter target) {
        this.target = target;
    }

    @Override
    public Function andThen(Function after) {
        return Function.super.andThen(after);
    }

    @Override
    public Function compose(Function before) {
        return Function.super.compose(before);
    }

    @Override
    public final Object apply(Object value) {
        // Any other argument type throws ClassCastException before the presenter is reached.
        return DevicePresenter.findDeviceStateForScanLambda(this.target, (BluetoothScanner.ScanResult) value);
    }
}
