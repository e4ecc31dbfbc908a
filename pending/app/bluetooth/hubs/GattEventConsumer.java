/*
 * Captures a BleGattServer and one of its ClientConnection objects. Every SwitcherController
 * accepted is passed with both to the static forwardSwitcherUpdate, so several controllers are all
 * reported through the same connection. Any other element type fails the cast.
 */
package app.bluetooth.hubs;

import app.devices5.SwitcherController;

import java.util.function.Consumer;

// Lambda class: passes each SwitcherController to BleGattServer.forwardSwitcherUpdate
public final /* synthetic */ class GattEventConsumer implements Consumer {

    public final /* synthetic */ BleGattServer hubGatt;
    public final /* synthetic */ BleGattServer.ClientConnection session;

    public /* synthetic */ GattEventConsumer(final BleGattServer hubGatt, final BleGattServer.ClientConnection session) {
        this.hubGatt = hubGatt;
        this.session = session;
    }

    @Override
    public final void accept(final Object o) {
        BleGattServer.forwardSwitcherUpdate(this.hubGatt, this.session, (SwitcherController)o);
    }
}
