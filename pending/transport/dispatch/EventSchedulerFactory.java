/*
 * Builds EventScheduler instances from five providers. get() asks each provider for its value in a
 * fixed order: executor, backend registry, transport, store, scheduler. It casts the raw results
 * and passes them to createScheduler, which calls the constructor in that same order.
 */
package transport.dispatch;

import backends.BackendRegistry;
import factories.Factory;
import transports.Transport;
import storage.EventStore;
import scheduling.Scheduler;
import providers.Provider;

import java.util.concurrent.Executor;

public final class EventSchedulerFactory implements Factory {
  private final Provider executorProvider;

  private final Provider backendsProvider;

  private final Provider transportProvider;

  private final Provider storeProvider;

  private final Provider schedulerProvider;

  public EventSchedulerFactory(
      Provider executorProvider,
      Provider backendsProvider,
      Provider transportProvider,
      Provider storeProvider,
      Provider schedulerProvider) {
    this.executorProvider = executorProvider;
    this.backendsProvider = backendsProvider;
    this.transportProvider = transportProvider;
    this.storeProvider = storeProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * Static entry point that does the same as the constructor, with no checks or caching.
   */
  public static EventSchedulerFactory create(
      Provider executorProvider,
      Provider backendsProvider,
      Provider transportProvider,
      Provider storeProvider,
      Provider schedulerProvider) {
    return new EventSchedulerFactory(
        executorProvider,
        backendsProvider,
        transportProvider,
        storeProvider,
        schedulerProvider);
  }

  /**
   * Usable without a factory instance when the five dependencies are already resolved.
   */
  public static EventScheduler createScheduler(
      Executor executor,
      BackendRegistry backends,
      Transport transport,
      EventStore store,
      Scheduler scheduler) {
    return new EventScheduler(executor, backends, transport, store, scheduler);
  }

  @Override
  public EventScheduler get() {
    // Each call yields a new EventScheduler. A provider that returns an object of the wrong type
    // fails here with ClassCastException.
    return createScheduler(
        (Executor) executorProvider.get(),
        (BackendRegistry) backendsProvider.get(),
        (Transport) transportProvider.get(),
        (EventStore) storeProvider.get(),
        (Scheduler) schedulerProvider.get());
  }
}
