/*
 * Timed event with optional lower and upper bounds and an enabled flag. Like ChargeStatusEvent, it
 * reaches a BatteryEventListener found on the visitor rather than a visit method.
 */
package app.ble.dispatch;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import lombok.NonNull;

public final class ThresholdEvent extends TimedEvent {

    /**
     * Boxed Integers, so either bound may be null; callers must check before unboxing.
     */
    private final Integer lowerBound;
    private final Integer upperBound;
    private final boolean enabled;

    public ThresholdEvent(
            @NonNull DataEntry aEventOrigin,
            long aTimestamp,
            Integer aLowerBound,
            Integer aUpperBound,
            boolean aEnabled) {
        super(aEventOrigin, aTimestamp);

        lowerBound = aLowerBound;
        upperBound = aUpperBound;
        enabled = aEnabled;
    }

    @Override
    public void apply(BleEventVisitor aEventVisitor) {
        // Skipped entirely when the visitor supplies no BatteryEventListener.
        aEventVisitor.find(BatteryEventListener.class).ifPresent(listener -> listener.onThreshold(this));
    }

    public Integer getLowerBound() {
        return lowerBound;
    }

    public Integer getUpperBound() {
        return upperBound;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
