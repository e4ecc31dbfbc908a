/*
 * Fixes a mapper, a HubRemoteKey and a Device. For each HubDevice accepted, it calls
 * MultiplexedRemoteMapper.applyPhysical with them, so one key and one device are combined with
 * every hub this consumer receives.
 */
package app.connection;

import device.Device;

import app.hub.HubDevice;


import java.util.function.Consumer;

public final class ValueDispatch implements Consumer {
    public final LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper;
    public final LogicalConnectionsManager.HubRemoteKey hubRemoteKey;
    /**
     * Typed as the general Device rather than a subtype, and passed to applyPhysical as it is.
     */
    public final Device device;

    public ValueDispatch(LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper, LogicalConnectionsManager.HubRemoteKey hubRemoteKey, Device device) {
        this.multiplexedRemoteMapper = multiplexedRemoteMapper;
        this.hubRemoteKey = hubRemoteKey;
        this.device = device;
    }

    @Override
    public final void accept(Object obj) {
        // The argument is cast to HubDevice, so any other type throws ClassCastException.
        LogicalConnectionsManager.MultiplexedRemoteMapper.applyPhysical(this.multiplexedRemoteMapper, this.hubRemoteKey, this.device, (HubDevice) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
