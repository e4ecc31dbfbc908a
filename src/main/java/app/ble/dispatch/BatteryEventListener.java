/*
 * Battery listener that charge-status and threshold events fetch from the visitor as a component,
 * instead of calling BleEventVisitor methods.
 */
package app.ble.dispatch;

import androidx.annotation.NonNull;
import app.protocol2.Visitable;

public interface BatteryEventListener extends Visitable {

    void onChargeStatus(@NonNull ChargeStatusEvent aEvent);

    void onThreshold(@NonNull ThresholdEvent aEvent);
}
