/*
 * Decorator around another BleEventVisitor. Each visit method writes one line under the ble_event
 * tag, prefixed with the event origin in brackets, then forwards the same event to the delegate.
 * find is forwarded unchanged. As a result, ChargeStatusEvent and ThresholdEvent, which dispatch
 * through find, reach the delegate's listener with no log line.
 */
package app.ble.event;

import androidx.annotation.NonNull;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import java.util.List;
import logging.Logger2;

public final class LoggingEventVisitor implements BleEventVisitor {

    private static final String TAG_BLE_EVENT = "ble_event";

    /**
     * Receives every event after it is logged, and answers every component lookup.
     */
    private final BleEventVisitor delegate;

    public LoggingEventVisitor(@NonNull BleEventVisitor aDelegate) {
        delegate = aDelegate;
    }

    /**
     * For the list [3700, 3712], index 1 gives "1=3712mV".
     */
    private static String formatVoltage(@NonNull List<Integer> aVoltages, int aIndex) {
        return aIndex + "=" + aVoltages.get(aIndex) + "mV";
    }

    @Override
    public <C> Optional<C> find(@NonNull Class<C> aComponent) {
        return delegate.find(aComponent);
    }

    @Override
    public void visitReport(@NonNull ReportEvent event) {
        // Logging happens before forwarding, so the line is written even if the delegate then
        // throws.
        Logger2.forTag(TAG_BLE_EVENT).log("[%s] %s", event.getOrigin(), event.getReport());
        delegate.visitReport(event);
    }

    @Override
    public void visitStateOfCharge(@NonNull StateOfChargeEvent event) {
        // %% prints a literal percent sign, so 80 logs as "SoC: 80%".
        Logger2.forTag(TAG_BLE_EVENT).log("[%s] SoC: %d%%", event.getOrigin(), event.getPercent());
        delegate.visitStateOfCharge(event);
    }

    @Override
    public void visitCycleCount(@NonNull CycleCountEvent event) {
        Logger2.forTag(TAG_BLE_EVENT).log("[%s] Cycles: %d", event.getOrigin(), event.getCycles());
        delegate.visitCycleCount(event);
    }

    @Override
    public void visitConfigInProgress(@NonNull ConfigInProgressEvent event) {
        Logger2.forTag(TAG_BLE_EVENT).log("[%s] Config-in-progress: %b", event.getOrigin(), event.isConfigInProgress());
        delegate.visitConfigInProgress(event);
    }

    @Override
    public void visitTimestamp(@NonNull TimestampEvent event) {
        Logger2.forTag(TAG_BLE_EVENT).log("[%s] Timestamp: %d", event.getOrigin(), event.getTimestamp());
        delegate.visitTimestamp(event);
    }

    @Override
    public void visitVoltage(@NonNull VoltageEvent event) {
        Logger2.forTag(TAG_BLE_EVENT).log("[%s] %d mV", event.getOrigin(), event.getMillivolts());
        delegate.visitVoltage(event);
    }

    @Override
    public void visitVoltages(@NonNull VoltagesEvent event) {
        List<Integer> voltages = event.getVoltages();
        // Joins the index=value pairs with ", ", so [3700, 3712] becomes "0=3700mV, 1=3712mV". An
        // empty list gives an empty string, so only the origin prefix is logged.
        String formatted = IntStream.range(0, voltages.size())
                .mapToObj(i -> formatVoltage(voltages, i))
                .collect(Collectors.joining(", "));

        Logger2.forTag(TAG_BLE_EVENT).log("[%s] %s", event.getOrigin(), formatted);
        delegate.visitVoltages(event);
    }

    @Override
    public void visitSignal(@NonNull SignalEvent event) {
        Logger2.forTag(TAG_BLE_EVENT).log("[%s] Signal: %s", event.getOrigin(), event.getSignal());
        delegate.visitSignal(event);
    }

    @Override
    public void visitAtte(@NonNull AtteEvent event) {
        Logger2.forTag(TAG_BLE_EVENT).log("[%s] ATTE: %d min", event.getOrigin(), event.getMinutes());
        delegate.visitAtte(event);
    }

    @Override
    public void visitCapacity(@NonNull CapacityEvent event) {
        // Kinds other than 0, 1 or 2 fall to default and log nothing, but the event is still
        // forwarded below.
        switch (event.getKind()) {
            case 0:
                Logger2.forTag(TAG_BLE_EVENT).log("[%s] DCAP: %d mAh", event.getOrigin(), event.getMilliampHours());
                break;

            case 1:
                Logger2.forTag(TAG_BLE_EVENT).log("[%s] RMC: %d mAh", event.getOrigin(), event.getMilliampHours());
                break;

            case 2:
                Logger2.forTag(TAG_BLE_EVENT).log("[%s] FCC: %d mAh", event.getOrigin(), event.getMilliampHours());
                break;

            default:
                break;
        }
        // Sits outside the switch, so events of every kind reach the delegate.
        delegate.visitCapacity(event);
    }

    @Override
    public void visitCurrent(@NonNull CurrentEvent event) {
        Logger2.forTag(TAG_BLE_EVENT).log("[%s] %d mA", event.getOrigin(), event.getMilliamps());
        delegate.visitCurrent(event);
    }
}
