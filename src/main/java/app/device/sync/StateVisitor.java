package app.device.sync;

/**
 * Receives the concrete state from DeviceState.accept, with one method per subclass.
 */
public interface StateVisitor {
    void visitBatteryState(BatteryState batteryState);

    void visitSignalState(SignalState signalState);
}
