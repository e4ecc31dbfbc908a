/*
 * Binds a SyncCoordinator and a ThresholdEvent to a raw Consumer of VoltmeterDevice objects. Each
 * element is cast to VoltmeterDevice and passed, with both captured values, to the static
 * SyncCoordinator.dispatchStyleToStored; any other element type throws ClassCastException.
 */
package app.device;

import app.ble.dispatch.ThresholdEvent;
import app.voltmeter3.VoltmeterDevice;

import java.util.function.Consumer;

/* synthetic */ public final class ResponseConsumer implements Consumer {
    public final /* synthetic */ SyncCoordinator controller;
    public final /* synthetic */ ThresholdEvent dispatcher;

    public /* synthetic */ ResponseConsumer(final SyncCoordinator controller, final ThresholdEvent dispatcher) {
        this.controller = controller;
        this.dispatcher = dispatcher;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        SyncCoordinator.dispatchStyleToStored(this.controller, this.dispatcher, (VoltmeterDevice) obj);
    }
}
