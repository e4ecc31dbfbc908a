package bluetooth.gatt2;


import java.util.function.Consumer;

/**
 * Consumer that passes each ClientConnection, together with the bound manager, to
 * ServerCallback.forwardNotificationSent.
 */
public final class GattEventConsumer implements Consumer {
    public final BleGattServer manager;

    public GattEventConsumer(BleGattServer manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void accept(Object obj) {
        ServerCallback.forwardNotificationSent(this.manager, (BleGattServer.ClientConnection) obj);
    }

    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
