/*
 * Registers a HeartbeatChecker with Firebase components, declaring the app Context as required and
 * the HeartBeatConsumer instances as a set dependency, and answers scope queries from heartbeat
 * storage. The component factory goes through create to the private constructor, which supplies
 * lazily fetched storage and a one-thread pool. checkScope reads the storage on each call.
 */
package heartbeat;

import android.content.Context;

import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

public class HeartbeatStatusProvider implements HeartbeatChecker {
  /**
   * Gives every thread the pool creates the same fixed name.
   */
  private static final ThreadFactory threadFactory = runnable -> newThread(runnable);

  private Provider store;
  private final Executor executor;
  private final Set components;

  /**
   * Builds the production instance: storage comes from HeartbeatStorage.getInstance through
   * createStorage, wrapped in Lazy. The pool has no core threads and an unbounded queue, so tasks
   * run one at a time on at most one thread, and that thread exits after 30 seconds idle.
   */
  private HeartbeatStatusProvider(final Context appContext, final Set components) {

    this(new Lazy(() -> {
            return createStorage(appContext);
        }),
            components,
            new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory));
  }

  public static Component createComponent() {
    return Component.builder(HeartbeatChecker.class)
            .add(Dependency.required(Context.class))
            .add(Dependency.setOf(HeartBeatConsumer.class))
            .factory(container -> {
              return create(container);
            })
            .build();
  }

  private static HeartbeatChecker create(final ComponentContainer componentContainer) {
    return new HeartbeatStatusProvider((Context) componentContainer.get(Context.class),
            componentContainer.setOf(HeartBeatConsumer.class));
  }

  private static HeartbeatStorage createStorage(final Context appContext) {
    return HeartbeatStorage.getInstance(appContext);
  }

  private static Thread newThread(final Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }

  @Override
  public HeartbeatChecker.ReportingScope checkScope(final String userAgent) {
    final long now = System.currentTimeMillis();
    final boolean sdkActive = ((HeartbeatStorage) store.get()).isSdkActive(userAgent, now);
    final boolean active = ((HeartbeatStorage) store.get()).isGlobalActive(now);
    ReportingScope reportingScope;
    if (sdkActive && active) {
      reportingScope = ReportingScope.COMBINED;
    } else if (active) {
      reportingScope = ReportingScope.GLOBAL;
    } else if (sdkActive) {
      reportingScope = ReportingScope.SDK;
    } else {
      reportingScope = ReportingScope.NONE;
    }
    return reportingScope;
  }

  /**
   * Package-level constructor that takes the storage provider, consumer set and executor directly
   * instead of building them.
   */
  HeartbeatStatusProvider(final Provider store, final Set components, final Executor executor) {
    this.store = store;
    this.components = components;
    this.executor = executor;
  }
}
