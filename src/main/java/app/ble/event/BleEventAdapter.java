/*
 * Base visitor whose visit methods all do nothing, so subclasses override only the events they
 * handle. find answers from one static ComponentLookup shared by all instances. ChargeStatusEvent
 * and ThresholdEvent query that lookup for their BatteryEventListener.
 */
package app.ble.event;

import androidx.annotation.NonNull;
import app.protocol2.ComponentLookup;
import java.util.Optional;

public abstract class BleEventAdapter implements BleEventVisitor {

    /**
     * Static, so every instance of every subclass sees the same lookup, built once from
     * ComponentLookup.empty().
     */
    private static final ComponentLookup registry = ComponentLookup.empty();

    /**
     * Subclasses can override this to supply components such as a BatteryEventListener, since the
     * registry itself is private.
     */
    @Override
    public <C> Optional<C> find(@NonNull Class<C> aComponent) {
        return registry.find(aComponent);
    }

    @Override
    public void visitReport(@NonNull ReportEvent event) {
        // no-op
    }

    @Override
    public void visitStateOfCharge(@NonNull StateOfChargeEvent event) {
        // no-op
    }

    @Override
    public void visitCycleCount(@NonNull CycleCountEvent event) {
        // no-op
    }

    @Override
    public void visitConfigInProgress(@NonNull ConfigInProgressEvent event) {
        // no-op
    }

    @Override
    public void visitTimestamp(@NonNull TimestampEvent event) {
        // no-op
    }

    @Override
    public void visitVoltage(@NonNull VoltageEvent event) {
        // no-op
    }

    @Override
    public void visitVoltages(@NonNull VoltagesEvent event) {
        // no-op
    }

    @Override
    public void visitSignal(@NonNull SignalEvent event) {
        // no-op
    }

    @Override
    public void visitAtte(@NonNull AtteEvent event) {
        // no-op
    }

    @Override
    public void visitCapacity(@NonNull CapacityEvent event) {
        // no-op
    }

    @Override
    public void visitCurrent(@NonNull CurrentEvent event) {
        // no-op
    }
}
