/*
 * Binds a DevicePresenter and a DeviceRequest into a raw Consumer, so that each accepted value,
 * cast to String, goes with both to DevicePresenter.savePendingDeviceForLambda.
 */
package app.devices3;

import model.DeviceRequest;

import java.util.function.Consumer;

public final class ForwardingConsumer implements Consumer {

    public final DevicePresenter target;
    public final DeviceRequest callback;

    public ForwardingConsumer(DevicePresenter target, DeviceRequest callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        // The same request object is reused for every accepted string.
        DevicePresenter.savePendingDeviceForLambda(this.target, this.callback, (String) value);
    }

    @Override
    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
