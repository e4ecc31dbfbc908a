/*
 * Timed event carrying a single voltage in millivolts, dispatched to visitVoltage;
 * LoggingEventVisitor prints 3700 as "3700 mV".
 */
package app.ble.event;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import lombok.NonNull;

public class VoltageEvent extends TimedEvent {

    private final int millivolts;

    public VoltageEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            int aMillivolts) {
        super(aOrigin, aTimestamp);

        millivolts = aMillivolts;
    }

    @Override
    public void apply(BleEventVisitor aEventVisitor) {
        aEventVisitor.visitVoltage(this);
    }

    public int getMillivolts() {
        return millivolts;
    }
}
