/*
 * Timed event with a percentage, dispatched to visitStateOfCharge. The value is not range-checked,
 * so 120 is stored as given and logged as "SoC: 120%".
 */
package app.ble.event;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import lombok.NonNull;

public class StateOfChargeEvent extends TimedEvent {

    private final int percent;

    public StateOfChargeEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            int aPercent) {
        super(aOrigin, aTimestamp);

        percent = aPercent;
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        aVisitor.visitStateOfCharge(this);
    }

    public int getPercent() {
        return percent;
    }
}
