/*
 * Holds a LogicalConnectionsManager and one HostedDevice. For each PhysicalDevice it accepts, it
 * calls the static detachPhysicalDevice with all three, so the same hosted device is paired with
 * every physical device this consumer sees.
 */
package app.connection;

import device.HostedDevice;
import device.PhysicalDevice;


import java.util.function.Consumer;

public final class FirstDispatch implements Consumer {
    public final LogicalConnectionsManager logicalConnectionsManager;
    public final HostedDevice hostedDevice;

    public FirstDispatch(LogicalConnectionsManager logicalConnectionsManager, HostedDevice hostedDevice) {
        this.logicalConnectionsManager = logicalConnectionsManager;
        this.hostedDevice = hostedDevice;
    }

    @Override
    public final void accept(Object obj) {
        // A non-PhysicalDevice argument throws ClassCastException here.
        LogicalConnectionsManager.detachPhysicalDevice(this.logicalConnectionsManager, this.hostedDevice, (PhysicalDevice) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
