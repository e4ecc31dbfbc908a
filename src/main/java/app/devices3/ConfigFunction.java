package app.devices3;

import app.bluetooth.BluetoothScanner;
import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class ConfigFunction implements Function {

    public final DevicePresenter target;

    public ConfigFunction(DevicePresenter target) {
        this.target = target;
    }

    @Override
    public Function andThen(Function after) {
        return Function$_CC.$default$andThen(this, after);
    }

    @Override
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }

    @Override
    public final Object apply(Object value) {
        // Any value that is not a BluetoothScanner.ScanResult throws ClassCastException. A null
        // passes the cast and reaches the presenter helper unchanged.
        return DevicePresenter.findDeviceStateForScanLambda(this.target, (BluetoothScanner.ScanResult) value);
    }
}
