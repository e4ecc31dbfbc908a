/*
 * Timed event carrying a SignalStrength and a forced flag, dispatched to visitSignal.
 */
package app.ble.event;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import app.reflect.SignalStrength;
import lombok.NonNull;

public final class SignalEvent extends TimedEvent {

    private final SignalStrength signal;
    /**
     * LoggingEventVisitor logs only the signal, never this flag.
     */
    private final boolean forced;

    public SignalEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            SignalStrength aSignal,
            boolean aForced) {
        super(aOrigin, aTimestamp);

        signal = aSignal;
        forced = aForced;
    }

    /**
     * Convenience form that sets forced to false.
     */
    public SignalEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            SignalStrength aSignal) {
        this(aOrigin, aTimestamp, aSignal, false);
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        aVisitor.visitSignal(this);
    }

    public SignalStrength getSignal() {
        return signal;
    }

    public boolean isForced() {
        return forced;
    }
}
