/*
 * Forwards each accepted value to the presenter's onChange after casting it to String, letting the
 * lookup chain in onDeviceChanged trigger a re-render; a non-String value throws
 * ClassCastException.
 */
package app.voltmeter.history;


import java.util.function.Consumer;

public final class DeviceNameConsumer implements Consumer {
    public final VoltmeterDetailsPresenter presenter;

    public DeviceNameConsumer(VoltmeterDetailsPresenter voltmeterDetailsPresenter) {
        this.presenter = voltmeterDetailsPresenter;
    }

    @Override
    public final void accept(Object obj) {
        this.presenter.onChange((String) obj);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
