/*
 * Timed event wrapping a Temperature report, dispatched to visitReport. LoggingEventVisitor logs
 * the report through %s, which prints "null" if it is absent.
 */
package app.ble.event;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import app.reflect.Temperature;
import lombok.NonNull;

public class ReportEvent extends TimedEvent {

    private final Temperature report;

    public ReportEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            Temperature aReport) {
        super(aOrigin, aTimestamp);

        report = aReport;
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        aVisitor.visitReport(this);
    }

    public Temperature getReport() {
        return report;
    }
}
