/*
 * Timed event carrying a single boolean flag, dispatched to visitConfigInProgress;
 * LoggingEventVisitor prints it with %b as true or false.
 */
package app.ble.event;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import lombok.NonNull;

public class ConfigInProgressEvent extends TimedEvent {

    private final boolean configInProgress;

    public ConfigInProgressEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            boolean aConfigInProgress) {
        super(aOrigin, aTimestamp);

        configInProgress = aConfigInProgress;
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        aVisitor.visitConfigInProgress(this);
    }

    public boolean isConfigInProgress() {
        return configInProgress;
    }
}
