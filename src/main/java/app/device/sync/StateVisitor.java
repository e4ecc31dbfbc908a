/*
 * Callbacks chosen by a DeviceState's accept according to its subclass.
 */
package app.device.sync;

public interface StateVisitor {
    void visitBattery(BatteryState batteryState);

    void visitSignal(SignalState signalState);
}
