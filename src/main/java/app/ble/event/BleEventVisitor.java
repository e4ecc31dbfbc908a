/*
 * Double-dispatch contract: each event's apply calls the one visit method for its own type. Events
 * without a method here go through the find method inherited from ComponentProvider. A new event
 * type needs a method here, which BleEventAdapter and LoggingEventVisitor must then implement.
 */
package app.ble.event;

import androidx.annotation.NonNull;
import app.protocol2.ComponentProvider;

public interface BleEventVisitor extends ComponentProvider {

    void visitReport(@NonNull ReportEvent event);

    void visitStateOfCharge(@NonNull StateOfChargeEvent event);

    void visitCycleCount(@NonNull CycleCountEvent event);

    void visitConfigInProgress(@NonNull ConfigInProgressEvent event);

    void visitTimestamp(@NonNull TimestampEvent event);

    void visitVoltage(@NonNull VoltageEvent aEvent);

    void visitVoltages(@NonNull VoltagesEvent event);

    void visitSignal(@NonNull SignalEvent event);

    void visitAtte(@NonNull AtteEvent event);

    void visitCapacity(@NonNull CapacityEvent event);

    void visitCurrent(@NonNull CurrentEvent event);
}
