/*
 * Wraps a DevicePresenter as a raw Function that passes each String argument to
 * DevicePresenter.resolveDeviceIdForLambda and returns what it yields.
 */
package app.devices3;


import java.util.function.Function;

public final class StringFunction implements Function {
    public final DevicePresenter target;

    public StringFunction(DevicePresenter target) {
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
        // A null argument is cast without error and passed on to the presenter.
        return DevicePresenter.resolveDeviceIdForLambda(this.target, (String) value);
    }
}
