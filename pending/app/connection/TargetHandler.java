/*
 * Binds a MultiplexedRemoteMapper and a HubRemoteKey so that each HostedDevice accepted is handed
 * with them to MultiplexedRemoteMapper.applyHosted. The key stays the same for every call.
 */
package app.connection;

import device.HostedDevice;


import java.util.function.Consumer;

public final class TargetHandler implements Consumer {
    public final LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper;
    public final LogicalConnectionsManager.HubRemoteKey hubRemoteKey;

    public TargetHandler(LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper, LogicalConnectionsManager.HubRemoteKey hubRemoteKey) {
        this.multiplexedRemoteMapper = multiplexedRemoteMapper;
        this.hubRemoteKey = hubRemoteKey;
    }

    @Override
    public final void accept(Object obj) {
        // A non-HostedDevice argument throws ClassCastException before applyHosted is reached.
        LogicalConnectionsManager.MultiplexedRemoteMapper.applyHosted(this.multiplexedRemoteMapper, this.hubRemoteKey, (HostedDevice) obj);
    }

    /**
     * The returned consumer runs this accept and then the given one, and the given one is skipped
     * if this accept throws.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
