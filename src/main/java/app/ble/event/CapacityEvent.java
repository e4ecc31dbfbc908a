/*
 * Timed event carrying a capacity in mAh and a kind code, dispatched to visitCapacity.
 */
package app.ble.event;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import lombok.NonNull;
import util.Preconditions;

public class CapacityEvent extends TimedEvent {

    /**
     * Milliamp-hours, exposed through getMilliampHours.
     */
    private final int amount;
    // 0 = DCAP, 1 = RMC, 2 = FCC
    private final int kind;

    /**
     * kind is not range-checked: a code such as 3 is stored, and LoggingEventVisitor then logs
     * nothing for it but still forwards the event.
     */
    public CapacityEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            int aAmount,
            int aKind) {
        super(aOrigin, aTimestamp);

        // Runs after super, so 0 mAh passes and -1 fails before either field is set.
        Preconditions.checkArgument(aAmount >= 0);
        amount = aAmount;
        kind = aKind;
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        aVisitor.visitCapacity(this);
    }

    public int getMilliampHours() {
        return amount;
    }

    public int getKind() {
        return kind;
    }
}
