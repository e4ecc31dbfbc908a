/*
 * Wraps an ILogicalPersistenceHandler as a raw Function that maps a DeviceIdentifier to whatever
 * findHostForRemote returns for it.
 */
package app.connection;

import device.DeviceIdentifier;


import java.util.function.Function;

public final class OwnerMapper implements Function {
    public final LogicalConnectionsManager.ILogicalPersistenceHandler persistenceHandler;

    public OwnerMapper(LogicalConnectionsManager.ILogicalPersistenceHandler persistenceHandler) {
        this.persistenceHandler = persistenceHandler;
    }

    @Override
    public final Object apply(Object obj) {
        // Each apply queries the handler anew, with no caching here. A non-DeviceIdentifier
        // argument throws ClassCastException.
        return this.persistenceHandler.findHostForRemote((DeviceIdentifier) obj);
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
