/*
 * Adapts BatteryManager.BatteryEventHandler.recordVoltage to a Consumer. The device and reading
 * are bound at construction, and each accept passes them on together with its argument, cast to
 * UsageTracker.
 */
package app.battery4;

import device.HostedDevice;


import java.util.function.Consumer;

public final class ForwardingConsumer implements Consumer {
    public final HostedDevice device;
    public final SourceReading reading;

    public ForwardingConsumer(HostedDevice device, SourceReading sourceReading) {
        this.device = device;
        this.reading = sourceReading;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // An argument of any other type throws ClassCastException before the handler runs.
        BatteryManager.BatteryEventHandler.recordVoltage(this.device, this.reading, (UsageTracker) obj);
    }

    @Override // java.util.function.Consumer
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
