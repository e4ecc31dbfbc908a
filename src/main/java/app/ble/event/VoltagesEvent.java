/*
 * Timed event carrying a list of voltages, dispatched to visitVoltages, where LoggingEventVisitor
 * prints each value with its index.
 */
package app.ble.event;

import androidx.annotation.NonNull;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

import java.util.List;

public class VoltagesEvent extends TimedEvent {

    private final List<Integer> voltages;

    public VoltagesEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            @NonNull List<Integer> aVoltages) {
        super(aOrigin, aTimestamp);

        // Stores the caller's list reference directly, and getVoltages returns that same
        // reference, so later changes to the list show through.
        voltages = aVoltages;
    }

    @Override
    public void apply(@NonNull BleEventVisitor aVisitor) {
        aVisitor.visitVoltages(this);
    }

    @NonNull
    public List<Integer> getVoltages() {
        return voltages;
    }
}
