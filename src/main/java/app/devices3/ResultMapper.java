package app.devices3;

import device.HostedDevice;
import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class ResultMapper implements Function {

    public final DevicePresenter target;

    public ResultMapper(DevicePresenter target) {
        this.target = target;
    }

    @Override
    public Function andThen(Function after) {
        // Composition uses the shared default implementation, so only apply is specific to this
        // class.
        return Function$_CC.$default$andThen(this, after);
    }

    @Override
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }

    @Override
    public final Object apply(Object value) {
        // Anything other than a HostedDevice fails the cast with ClassCastException. The presenter
        // helper does the mapping with the held target.
        return DevicePresenter.findDeviceMappingForLambda(this.target, (HostedDevice) value);
    }
}
