package app.di;

import app.connection.LogicalConnectionsManager;

public abstract class ResolverProvider implements rd.a_2 {
    public static LogicalConnectionsManager provideResolver(rd.a_2 networkProvider, rd.a_2 queryProvider, LogicalConnectionsManager.ILogicalPersistenceHandler storage) {
        // Forwards both providers and the persistence handler to createResolver.
        return nc.c_2.c(ServiceFactoryModule.createResolver(networkProvider, queryProvider, storage));
    }
}
