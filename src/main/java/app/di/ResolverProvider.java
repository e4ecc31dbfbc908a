/*
 * Creates the LogicalConnectionsManager through ServiceFactoryModule.createResolver from two
 * Providers and a persistence handler; the factory adapts queryProvider into a get method
 * reference. A null result throws a NullPointerException.
 */
package app.di;

import app.connection.LogicalConnectionsManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ResolverProvider implements Provider {
    public static LogicalConnectionsManager provideResolver(Provider networkProvider, Provider queryProvider, LogicalConnectionsManager.ILogicalPersistenceHandler storage) {
        return Preconditions.checkNotNullFromProvides(ServiceFactoryModule.createResolver(networkProvider, queryProvider, storage));
    }
}
