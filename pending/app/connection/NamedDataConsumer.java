/*
 * Captures a mapper, a String and a HostedDevice. For each HubRemoteKey accepted, it calls
 * MultiplexedRemoteMapper.applyNameChange with all four values in the order mapper, string,
 * device, key.
 */
package app.connection;

import device.HostedDevice;


import java.util.function.Consumer;

public final class NamedDataConsumer implements Consumer {
    public final LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper;
    /**
     * Passed unchanged as the second argument of applyNameChange on every call.
     */
    public final String str;
    public final HostedDevice hostedDevice;

    public NamedDataConsumer(LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper, String str, HostedDevice hostedDevice) {
        this.multiplexedRemoteMapper = multiplexedRemoteMapper;
        this.str = str;
        this.hostedDevice = hostedDevice;
    }

    @Override
    public final void accept(Object obj) {
        // The argument is cast to LogicalConnectionsManager.HubRemoteKey, so any other type throws
        // ClassCastException before applyNameChange runs.
        LogicalConnectionsManager.MultiplexedRemoteMapper.applyNameChange(this.multiplexedRemoteMapper, this.str, this.hostedDevice, (LogicalConnectionsManager.HubRemoteKey) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
