/*
 * Binds a MultiplexedRemoteMapper and a HubRemoteKey so that each PhysicalDevice accepted is
 * handed with them to MultiplexedRemoteMapper.applyTarget. The key stays the same for every call.
 */
package app.connection;

import device.PhysicalDevice;


import java.util.function.Consumer;

public final class TargetConsumer implements Consumer {
    public final LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper;
    public final LogicalConnectionsManager.HubRemoteKey hubRemoteKey;

    public TargetConsumer(LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper, LogicalConnectionsManager.HubRemoteKey hubRemoteKey) {
        this.multiplexedRemoteMapper = multiplexedRemoteMapper;
        this.hubRemoteKey = hubRemoteKey;
    }

    @Override
    public final void accept(Object obj) {
        // A non-PhysicalDevice argument throws ClassCastException before applyTarget is reached.
        LogicalConnectionsManager.MultiplexedRemoteMapper.applyTarget(this.multiplexedRemoteMapper, this.hubRemoteKey, (PhysicalDevice) obj);
    }

    /**
     * The returned consumer runs this accept and then the given one, and the given one is skipped
     * if this accept throws.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
