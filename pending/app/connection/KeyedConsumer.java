/*
 * Pairs a MultiplexedRemoteMapper with one HostedDevice. For each RemoteId accepted, it calls
 * MultiplexedRemoteMapper.applyRemoteId with the mapper, that device and the id, in that order.
 */
package app.connection;

import device.HostedDevice;


import java.util.function.Consumer;

public final class KeyedConsumer implements Consumer {
    public final LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper;
    public final HostedDevice hostedDevice;

    public KeyedConsumer(LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper, HostedDevice hostedDevice) {
        this.multiplexedRemoteMapper = multiplexedRemoteMapper;
        this.hostedDevice = hostedDevice;
    }

    @Override
    public final void accept(Object obj) {
        // The argument is cast to LogicalConnectionsManager.RemoteId, so passing any other type
        // throws ClassCastException.
        LogicalConnectionsManager.MultiplexedRemoteMapper.applyRemoteId(this.multiplexedRemoteMapper, this.hostedDevice, (LogicalConnectionsManager.RemoteId) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
