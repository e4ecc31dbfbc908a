/*
 * Timed event carrying a charge reading with high and low values, a status int and an active flag.
 * It has no visit method in BleEventVisitor. Instead, apply asks the visitor for a
 * BatteryEventListener component and calls onChargeStatus only when one is found.
 */
package app.ble.dispatch;

import androidx.annotation.NonNull;
import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public final class ChargeStatusEvent extends TimedEvent {

    private final int limit;
    private final int low;
    private final int high;
    private final boolean active;

    /**
     * High comes before low in the argument list; both are plain ints, so swapped arguments
     * compile without error.
     */
    public ChargeStatusEvent(
            @NonNull DataEntry aEventOrigin,
            long aTimestamp,
            int aHigh,
            int aLow,
            int statusFlags,
            boolean aActive) {
        super(aEventOrigin, aTimestamp);

        high = aHigh;
        low = aLow;
        limit = statusFlags;
        active = aActive;
    }

    @Override
    public void apply(@NonNull BleEventVisitor aEventVisitor) {
        // An empty Optional means no listener, so the event is dropped without a call or an
        // exception.
        aEventVisitor.find(BatteryEventListener.class).ifPresent(listener -> listener.onChargeStatus(this));
    }

    public int getLimit() {
        return limit;
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }

    public boolean isActive() {
        return active;
    }
}
