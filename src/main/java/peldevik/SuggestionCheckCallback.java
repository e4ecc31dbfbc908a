/*
 * Serves as the snapshot visitor for VoltageTypeMonitor.refreshSuggestion. The failure list of a
 * controller snapshot goes through the monitor's findBatteryAlert. An alert that is found passes
 * through SuggestionConsumer to dispatchSuggestion, and from there to the monitor's listener.
 */
package peldevik;

import app.device.sync.ControllerInfo;
import app.device.sync.ControllerInfoError;
import app.device.sync.SnapshotVisitor;
import app.braromex.FaultCode;

/**
 * Re-reports the current battery alert of a Peldevik that already has a stored suggestion. Error
 * snapshots throw.
 */
class SuggestionCheckCallback implements SnapshotVisitor {
    final VoltageTypeMonitor monitor;
    final String id;

    SuggestionCheckCallback(VoltageTypeMonitor monitor, String id) {
        this.monitor = monitor;
        this.id = id;
    }

    /**
     * Static entry point that lets SuggestionConsumer reach the private applySuggestion.
     */
    public static void dispatchSuggestion(SuggestionCheckCallback callback, String id, FaultCode faultCode) {
        callback.applySuggestion(id, faultCode);
    }

    private void applySuggestion(String id, FaultCode faultCode) {
        monitor.listener.onSuggestionUpdated(id, faultCode);
    }

    @Override
    public void visitController(ControllerInfo info) {
        // If the list holds neither BatteryLow nor BatteryOver, nothing is reported and the stored
        // suggestion stays as it is.
        monitor.findBatteryAlert(info.getFailures()).ifPresent(new SuggestionConsumer(this, this.id));
    }

    @Override
    public void visitBattery(ControllerInfoError error) {
        throw new RuntimeException("Unsupported Peldevik Controller info");
    }
}
