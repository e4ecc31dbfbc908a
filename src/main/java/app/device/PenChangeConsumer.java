/*
 * Carries a coordinator and a threshold event so that each voltmeter passed to accept goes to
 * SyncCoordinator.dispatchPenToItem, where the event's bounds and flag are copied onto it.
 */
package app.device;

import app.ble.dispatch.ThresholdEvent;
import app.voltmeter3.VoltmeterDevice;

import java.util.function.Consumer;

public final class PenChangeConsumer implements Consumer<VoltmeterDevice> {

    public final SyncCoordinator owner;
    public final ThresholdEvent pen;

    public PenChangeConsumer(SyncCoordinator owner, ThresholdEvent pen) {
        this.owner = owner;
        this.pen = pen;
    }

    @Override
    public void accept(VoltmeterDevice o) {
        SyncCoordinator.dispatchPenToItem(owner, pen, o);
    }
}
