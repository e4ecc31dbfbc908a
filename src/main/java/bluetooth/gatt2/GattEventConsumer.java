package bluetooth.gatt2;


import java.util.function.Consumer;

/**
 * Consumer that completes the pending notification of each ClientConnection on the bound
 * manager.
 */
public final class GattEventConsumer implements Consumer {
    public final BleGattServer manager;

    public GattEventConsumer(BleGattServer manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void accept(Object obj) {
        this.manager.completeNotification((BleGattServer.ClientConnection) obj);
    }

    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
