/*
 * Checks ComponentBootstrapper, which opens the database before it starts its components. Tests
 * add recording components, give the bootstrapper a fresh DatabaseHolder and call loadAll on the
 * main-thread executor. They then check the returned future, the order of starts and the database
 * version. With a current database the load finishes before loadAll returns, while a database left
 * at version 26 by leaveOlderDatabase is first migrated to 29 and the load stays pending until
 * then. A failing component fails the future and stops later starts, and loadAll needs a database
 * and may run only once.
 */
package com.gallarex.btbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.battery.wizard.ResourceFormatter;
import app.ui.base.MainThreadExecutor;

import com.gallarex.btbattery.dao.DatabaseHolder;
import com.gallarex.btbattery.services.PollingController;

import com.google.common.util.concurrent.ListenableFuture;

import component.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;

/**
 * The start's loader: the database is opened (and migrated) first, and only then do the
 * components start, in the order they were added.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentBootstrapperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Names of started components, in start order; a failing component is added before it throws.
     */
    private final List<String> started = new ArrayList<>();

    private Component component(String name, boolean fails) {
        return new Component() {
            @Override
            public void start() {
                started.add(name);
                if (fails) {
                    // Throwing from start is how a test makes the load fail.
                    throw new IllegalStateException(name + " failed");
                }
            }

            @Override
            public void stop() {
            }
        };
    }

    /**
     * Kept from the last bootstrapper call so tests can read the version the database ended at.
     */
    private DatabaseHolder database;

    private ComponentBootstrapper bootstrapper(Component... components) {
        ComponentBootstrapper bootstrapper = new ComponentBootstrapper();
        for (Component component : components) {
            bootstrapper.addComponent(component);
        }
        // Each bootstrapper gets a new holder, handed over unopened, so opening it is left to the
        // bootstrapper.
        database = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        bootstrapper.setDatabase(database);
        return bootstrapper;
    }

    /**
     * Leaves a btbattery.sqlite at version 26 behind, so the next open has to migrate it.
     */
    static void leaveOlderDatabase(Context context) {
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // Opening for writing creates the database at the current version before it is closed.
        holder.getDatabase().getOpenHelper().getWritableDatabase();
        holder.getDatabase().close();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath("btbattery.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Setting the stored version back to 26 keeps the current schema but makes the next open
        // run the migration from 26.
        old.setVersion(26);
        old.close();
    }

    @Test
    public void newDatabaseStartsComponentsInOrderAtOnce() {
        ComponentBootstrapper bootstrapper = bootstrapper(component("first", false), component("second", false));

        ListenableFuture<?> future = bootstrapper.loadAll(MainThreadExecutor.mainThread());

        // With nothing to migrate, the whole load has finished before loadAll returns.
        assertTrue(future.isDone());
        assertEquals(List.of("first", "second"), started);
        // 29 is the version the holder ends at, whether it created the database or migrated it.
        assertEquals(29, database.getDatabase().getOpenHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void olderDatabaseIsMigratedBeforeAnyComponentStarts() throws Exception {
        leaveOlderDatabase(context);
        ComponentBootstrapper bootstrapper = bootstrapper(component("first", false), component("second", false));
        List<PollingController.PollingRange> states = new ArrayList<>();
        bootstrapper.addListener(states::add);

        ListenableFuture<?> future = bootstrapper.loadAll(MainThreadExecutor.mainThread());
        // With a migration to run, loadAll returns before any component has started.
        assertFalse(future.isDone());
        assertEquals(List.of(), started);

        Looping.until(future::isDone);
        // get rethrows any failure of the load, so returning normally means the load succeeded.
        future.get();
        assertEquals(List.of("first", "second"), started);
        assertEquals(29, database.getDatabase().getOpenHelper().getReadableDatabase().getVersion());
        // The migration reports its steps, and the last state is the completed one.
        assertTrue(states.get(states.size() - 1).all);
        // The bootstrapper also keeps the final state, and it is complete here as well.
        assertTrue(bootstrapper.getState().all);
    }

    @Test
    public void failingComponentAfterMigrationFailsTheLoadAndStopsTheStart() {
        leaveOlderDatabase(context);
        ComponentBootstrapper bootstrapper = bootstrapper(component("first", true), component("second", false));

        ListenableFuture<?> future = bootstrapper.loadAll(MainThreadExecutor.mainThread());
        Looping.until(future::isDone);

        ExecutionException failure = assertThrows(ExecutionException.class, future::get);
        // The future's cause is the exception the component threw, and "second" is never started.
        assertEquals("first failed", failure.getCause().getMessage());
        assertEquals(List.of("first"), started);
    }

    @Test
    public void loadRunsOnceAndOnlyWithADatabase() {
        ComponentBootstrapper withoutDatabase = new ComponentBootstrapper();
        // Without a database the future is unavailable and loading is refused.
        assertThrows(IllegalStateException.class, withoutDatabase::getFuture);
        assertThrows(IllegalStateException.class, () -> withoutDatabase.loadAll(MainThreadExecutor.mainThread()));

        ComponentBootstrapper bootstrapper = bootstrapper();
        bootstrapper.loadAll(MainThreadExecutor.mainThread());
        // A bootstrapper with no components still loads once; a second loadAll is refused.
        assertThrows(IllegalStateException.class, () -> bootstrapper.loadAll(MainThreadExecutor.mainThread()));
    }
}
