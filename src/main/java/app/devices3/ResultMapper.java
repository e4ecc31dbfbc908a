/*
 * Wraps a DevicePresenter as a raw Function that maps each HostedDevice argument through
 * DevicePresenter.findDeviceMappingForLambda and returns that result unchanged.
 */
package app.devices3;

import device.HostedDevice;

import java.util.function.Function;

public final class ResultMapper implements Function {

    public final DevicePresenter target;

    public ResultMapper(DevicePresenter target) {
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
        // A non-HostedDevice input throws ClassCastException here, while a null passes the cast
        // and reaches the presenter.
        return DevicePresenter.findDeviceMappingForLambda(this.target, (HostedDevice) value);
    }
}
