/*
 * Captures a MultiplexedRemoteMapper, a SaveMultiplexedDeviceParams builder and a HubRemoteKey.
 * Each HubDevice accepted later is handed, together with these three, to
 * MultiplexedRemoteMapper.applyParams. The same builder instance is passed on every accept call,
 * so any change applyParams makes to it is still there on the next call.
 */
package app.connection;

import app.hub.HubDevice;


import java.util.function.Consumer;

public final class EntryDispatch implements Consumer {
    public final LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper;
    public final LogicalConnectionsManager.ILogicalPersistenceHandler.SaveMultiplexedDeviceParams.SaveMultiplexedDeviceParamsBuilder saveMultiplexedDeviceParamsBuilder;
    public final LogicalConnectionsManager.HubRemoteKey hubRemoteKey;

    public EntryDispatch(LogicalConnectionsManager.MultiplexedRemoteMapper multiplexedRemoteMapper, LogicalConnectionsManager.ILogicalPersistenceHandler.SaveMultiplexedDeviceParams.SaveMultiplexedDeviceParamsBuilder saveMultiplexedDeviceParamsBuilder, LogicalConnectionsManager.HubRemoteKey hubRemoteKey) {
        this.multiplexedRemoteMapper = multiplexedRemoteMapper;
        this.saveMultiplexedDeviceParamsBuilder = saveMultiplexedDeviceParamsBuilder;
        this.hubRemoteKey = hubRemoteKey;
    }

    @Override
    public final void accept(Object obj) {
        // The argument must be a HubDevice, and anything else throws ClassCastException before
        // applyParams is reached.
        LogicalConnectionsManager.MultiplexedRemoteMapper.applyParams(this.multiplexedRemoteMapper, this.saveMultiplexedDeviceParamsBuilder, this.hubRemoteKey, (HubDevice) obj);
    }

    /**
     * The returned consumer runs this accept and then the given one, and it skips the given one if
     * this accept throws.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
