/*
 * Collects components, runs the database initialization through DatabaseHolder, and starts every
 * collected component in add order once that initialization succeeds. Migration progress is turned
 * into PollingRange states, posted through the given executor, stored, and pushed to registered
 * StatusListeners. The expected call order is setDatabase, then addComponent, then a single
 * loadAll; getFuture then returns a future that completes with null on success or with the
 * migration's exception.
 */
package com.gallarex.btbattery;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.gallarex.btbattery.dao.DatabaseHolder;
import com.gallarex.btbattery.services.PollingController;

import util.ListUtils;
import com.google.common.base.Preconditions;
import logging.Logger2;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import component.Component;

// Ensure loaders are loaded before components start
final class ComponentBootstrapper implements PollingController {
    /**
     * Kept in insertion order, which is the order startComponents calls start.
     */
    private final Collection components;
    /**
     * Copy-on-write, so a listener may add or remove listeners while updateState is iterating
     * without a ConcurrentModificationException.
     */
    private final Collection listeners;

    private DatabaseHolder database;
    /**
     * Starts as the none range and is replaced by each migration callback; getState returns the
     * latest value.
     */
    private PollingRange state;
    /**
     * Null until loadAll runs; its presence is what stops a second loadAll call and what getFuture
     * requires.
     */
    private ListenableFuture loadFuture;

    private static void dispatchState(ComponentBootstrapper manager, PollingRange state) {
        manager.updateState(state);
    }

    /**
     * Each callback posts its state change through the executor, so updateState and the listeners
     * run on that executor's thread, which is the main thread when MainApplication calls loadAll.
     */
    private DatabaseHolder.MigrationListener createLoaderListener(final Executor executor) {
        return new DatabaseHolder.MigrationListener() {
            private void dispatchAll() {
                dispatchState(ComponentBootstrapper.this, PollingRange.ofAll());
            }

            private void dispatchRange(int current, int total) {
                dispatchState(ComponentBootstrapper.this, PollingRange.ofRange(current, total));
            }

            private void dispatchNone() {
                dispatchState(ComponentBootstrapper.this, PollingRange.ofNone());
            }

            private void dispatchIdle() {
                dispatchState(ComponentBootstrapper.this, PollingRange.ofNone());
            }

            @Override
            public void onMigrationCompleted() {
                executor.execute(this::dispatchAll);
            }

            @Override
            public void onMigrationPassed() {
                executor.execute(this::dispatchIdle);
            }

            @Override
            public void onMigrationStarted() {
                executor.execute(this::dispatchNone);
            }

            // The counts pass through unchanged; for example, onMigrationProgress(3, 10) posts
            // PollingRange.ofRange(3, 10).
            @Override
            public void onMigrationProgress(int current, int total) {
                executor.execute(() -> dispatchRange(current, total));
            }
        };
    }

    /**
     * Runs as the migration future's listener, so get returns at once. A failed migration passes
     * its exception to the promise and no component is started.
     */
    private void awaitLoaders(ListenableFuture<?> future, SettableFuture<Object> promise) {
        try {
            future.get();

            // All loaders completed successfully
            startComponents();

            // The promise completes only after every component's start has returned.
            promise.set(null);
        } catch (Exception e) {
            promise.setException(e);
        }
    }

    /**
     * The stored state is replaced before listeners are called, so a listener that reads getState
     * sees the new value.
     */
    private void updateState(PollingRange state) {
        this.state = state;

        for (Object listener : listeners) {
            ((StatusListener) listener).onStateChanged(this.state);
        }
    }

    /**
     * Any exception thrown by a component's start stops the loop, so later components are not
     * started.
     */
    private void startComponents() {
        Logger2.tag("bootstrap").debug("Starting components...");

        for (Object component : components) {
            ((Component) component).start();
        }

        Logger2.tag("bootstrap").debug("Started components");
    }

    public ComponentBootstrapper() {
        this.state = PollingRange.ofNone();
        this.components = ListUtils.newList();
        this.listeners = new CopyOnWriteArrayList();
    }

    @Override
    public void addListener(StatusListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public PollingRange getState() {
        return this.state;
    }

    /**
     * Throws IllegalStateException when loadAll has not been called yet.
     */
    @Override
    public ListenableFuture getFuture() {
        Preconditions.checkState(loadFuture != null);

        return loadFuture;
    }

    @Override
    public void removeListener(StatusListener listener) {
        this.listeners.remove(listener);
    }

    public void addComponent(Component component) {
        this.components.add(component);
    }

    public void setDatabase(DatabaseHolder database) {
        this.database = database;
    }

    /**
     * Throws IllegalStateException when no database is set or when loadAll has already run, so it
     * can be called once only.
     */
    public ListenableFuture loadAll(Executor executor) {
        Preconditions.checkState(database != null);
        Preconditions.checkState(loadFuture == null);

        Logger2.tag("bootstrap").debug("Starting loaders...");

        final SettableFuture<Object> promise = SettableFuture.create();
        // Stored before initialization begins, so getFuture works even while migrations are still
        // running.
        this.loadFuture = promise;

        final ListenableFuture<?> migrations = database.initializeAsync(createLoaderListener(executor));

        // When the initialization future is already complete, components start right away on the
        // caller's thread and the returned future is already done.
        if (migrations.isDone()) {
            try {
                migrations.get();
            } catch (Exception e) {
                promise.setException(e);
                return loadFuture;
            }

            startComponents();

            promise.set(null);
        } else {
            Logger2.tag("bootstrap").debug("Components will start asynchronously");

            // Otherwise, the components start later on the executor's thread once the
            // initialization future completes.
            migrations.addListener(() -> awaitLoaders(migrations, promise), executor);
        }

        return loadFuture;
    }
}
