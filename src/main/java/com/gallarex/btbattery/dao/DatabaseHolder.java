/*
 * Opens the app's Room database, upgrades an older stored schema to version 29, and hands out
 * repository objects built over its DAOs. MigrationStep subclasses and automatic specs report back
 * through private callbacks that log each transition, forward it to registered MigrationListeners
 * and announce completion at version 29. initializeAsync reads the stored version with the plain
 * platform SQLite API, then runs a DAO probe: on a worker thread with the listener registered if
 * an upgrade is pending, and on the caller's thread otherwise. MigrationScripts holds SQL helpers
 * for table rebuilds, and ProfileSeeder fills a new database with controller profiles.
 */
package com.gallarex.btbattery.dao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.device.attributes.Store;
import app.battery2.ProfileBatteryStore;

import collections.MapFactory;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import device.DeviceRepository;

import app.devices5.DeviceLookup;

import app.devicesync.DeviceManager;
import app.devicesync.HubManager;
import app.devicesync.LabelFormatter;
import app.devicesync.ReadingStore;
import app.devicesync.RecordSource;

import app.energy.StatsApi;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import logging.Logger2;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.braromex.ControllerStore;
import app.braromex.ProfileWriter;

import app.profile.ProfileRepository;

import remote.DataStore;

import device.store.DeviceStore;

import app.voltmeter3.ProfileStore;

public final class DatabaseHolder {
    /**
     * Each of the eight automatic specs is an anonymous subclass whose onPostMigrate, which Room
     * calls once that automatic migration has run, forwards the spec to onAutoMigrated. Field
     * initializers run before the constructor body, so these objects already exist when the
     * builder registers them. Automatic steps send no started or progress events, only a passed
     * event and possibly completion.
     */
    private final androidx.room.migration.AutoMigrationSpec autoMigration12To13 = new Migration12To13() {
        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
            // Here this is the anonymous spec itself, whose version pair comes from the nested
            // Migration12To13 constructor, while DatabaseHolder.this reaches the enclosing holder.
            DatabaseHolder.this.onAutoMigrated(this);
        }
    };
    private final androidx.room.migration.AutoMigrationSpec autoMigration13To14 = new Migration13To14() {
        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
            DatabaseHolder.this.onAutoMigrated(this);
        }
    };
    private final androidx.room.migration.AutoMigrationSpec autoMigration14To15 = new Migration14To15() {
        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
            DatabaseHolder.this.onAutoMigrated(this);
        }
    };
    private final androidx.room.migration.AutoMigrationSpec autoMigration15To16 = new Migration15To16() {
        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
            DatabaseHolder.this.onAutoMigrated(this);
        }
    };
    private final androidx.room.migration.AutoMigrationSpec autoMigration19To20 = new Migration19To20() {
        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
            DatabaseHolder.this.onAutoMigrated(this);
        }
    };
    private final androidx.room.migration.AutoMigrationSpec autoMigration21To22 = new Migration21To22() {
        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
            DatabaseHolder.this.onAutoMigrated(this);
        }
    };
    private final androidx.room.migration.AutoMigrationSpec autoMigration23To24 = new Migration23To24() {
        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
            DatabaseHolder.this.onAutoMigrated(this);
        }
    };
    private final androidx.room.migration.AutoMigrationSpec autoMigration25To26 = new Migration25To26() {
        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
            DatabaseHolder.this.onAutoMigrated(this);
        }
    };
    /**
     * Wrapped copy of the constructor's context, used only by initializeAsync to locate the
     * database file; the builder receives the original context.
     */
    private final Context context;
    /**
     * Single Room instance shared by every repository created below and returned by getDatabase;
     * built once in the constructor and never replaced.
     */
    private final AppDatabase database;
    /**
     * Manual steps are kept as fields as well as passed to the builder; the constructor assigns
     * each one before the builder call that needs it.
     */
    private final Migration migration10To11;
    private final Migration migration11To12;
    private final Migration migration16To17;
    private final Migration migration17To18;
    private final Migration migration18To19;
    private final Migration migration1To2;
    private final Migration migration20To21;
    private final Migration migration22To23;
    private final Migration migration24To25;
    private final Migration migration26To27;
    private final Migration migration27To28;
    private final Migration migration28To29;
    private final Migration migration2To3;
    private final Migration migration3To4;
    private final Migration migration4To5;
    private final Migration migration5To6;
    private final Migration migration6To7;
    private final Migration migration7To8;
    private final Migration migration8To9;
    private final Migration migration9To10;
    /**
     * Copy-on-write list, so the notification loops iterate a snapshot and an add or remove on
     * another thread during a migration does not disturb them. initializeAsync adds a listener
     * only when an upgrade is pending, and initializeDao removes it afterwards.
     */
    private final Collection<MigrationListener> migrationListeners;
    /**
     * Passed unchanged to the battery, multiplexed and reading repositories; the holder itself
     * never reads it.
     */
    private final LabelFormatter settings;

    /**
     * Receives upgrade events on the thread running the migration. For a MigrationStep the order
     * is onMigrationStarted, any number of onMigrationProgress calls, then onMigrationPassed; an
     * automatic step sends onMigrationPassed alone. onMigrationCompleted follows the passed event
     * of whichever step ends at version 29.
     */
    public interface MigrationListener {
        void onMigrationCompleted();

        void onMigrationPassed();

        /**
         * Values come straight from MigrationStep.reportProgress without checks, so their range is
         * whatever the step passes.
         */
        void onMigrationProgress(int done, int total);

        void onMigrationStarted();
    }

    /**
     * Builds every step object and the Room instance; Room defers opening the file, and therefore
     * any migration, until the database is first used.
     */
    public DatabaseHolder(Context context, LabelFormatter settings) {
        // Each step object gets this holder and its start and end versions; the objects are
        // created up front because the builder call below needs them as arguments.
        ClampBoostDurationMigration clampBoostDurationMigration = new ClampBoostDurationMigration(this, 16, 17);
        this.migration16To17 = clampBoostDurationMigration;
        PeldevikNameMigration peldevikNameMigration = new PeldevikNameMigration(this, 17, 18);
        this.migration17To18 = peldevikNameMigration;
        AddMultiplexedColumnsMigration addMultiplexedColumnsMigration = new AddMultiplexedColumnsMigration(this, 18, 19);
        this.migration18To19 = addMultiplexedColumnsMigration;
        VoltageMultiplierMigration voltageMultiplierMigration = new VoltageMultiplierMigration(this, 20, 21);
        this.migration20To21 = voltageMultiplierMigration;
        BatteryTypeRemapMigration batteryTypeRemapMigration = new BatteryTypeRemapMigration(this, 22, 23);
        this.migration22To23 = batteryTypeRemapMigration;
        EqualizingIntervalMigration equalizingIntervalMigration = new EqualizingIntervalMigration(this, 24, 25);
        this.migration24To25 = equalizingIntervalMigration;
        NegativeEnergyFixMigration negativeEnergyFixMigration = new NegativeEnergyFixMigration(this, 26, 27);
        this.migration26To27 = negativeEnergyFixMigration;
        RoundRealtimeParamsMigration roundRealtimeParamsMigration = new RoundRealtimeParamsMigration(this, 27, 28);
        this.migration27To28 = roundRealtimeParamsMigration;
        ResetEqualizeDurationMigration resetEqualizeDurationMigration = new ResetEqualizeDurationMigration(this, 28, 29);
        this.migration28To29 = resetEqualizeDurationMigration;
        AddNotificationColumnsMigration addNotificationColumnsMigration = new AddNotificationColumnsMigration(this, 1, 2);
        this.migration1To2 = addNotificationColumnsMigration;
        CreatePeldevikTablesMigration createPeldevikTablesMigration = new CreatePeldevikTablesMigration(this, 2, 3);
        this.migration2To3 = createPeldevikTablesMigration;
        CreateEnergyTablesMigration createEnergyTablesMigration = new CreateEnergyTablesMigration(this, 3, 4);
        this.migration3To4 = createEnergyTablesMigration;
        PhysicalDevicesMigration physicalDevicesMigration = new PhysicalDevicesMigration(this, 4, 5);
        this.migration4To5 = physicalDevicesMigration;
        ProfileVoltageMigration profileVoltageMigration = new ProfileVoltageMigration(this, 5, 6);
        this.migration5To6 = profileVoltageMigration;
        SmartSwitcherTablesMigration smartSwitcherTablesMigration = new SmartSwitcherTablesMigration(this, 6, 7);
        this.migration6To7 = smartSwitcherTablesMigration;
        CreateVoltmetersMigration createVoltmetersMigration = new CreateVoltmetersMigration(this, 7, 8);
        this.migration7To8 = createVoltmetersMigration;
        CreateVoltmeterEnergyStatsMigration createVoltmeterEnergyStatsMigration = new CreateVoltmeterEnergyStatsMigration(this, 8, 9);
        this.migration8To9 = createVoltmeterEnergyStatsMigration;
        VoltmeterSmartSocMigration voltmeterSmartSocMigration = new VoltmeterSmartSocMigration(this, 9, 10);
        this.migration9To10 = voltmeterSmartSocMigration;
        VoltmeterTableRebuildMigration voltmeterTableRebuildMigration = new VoltmeterTableRebuildMigration(this, 10, 11);
        this.migration10To11 = voltmeterTableRebuildMigration;
        CreateMultiplexedDevicesMigration createMultiplexedDevicesMigration = new CreateMultiplexedDevicesMigration(this, 11, 12);
        this.migration11To12 = createMultiplexedDevicesMigration;
        this.context = new ContextWrapper(context);
        // Manual steps cover 1→12, 16→19, 20→21, 22→23, 24→25 and 26→29. Automatic specs cover
        // 12→16, 19→20, 21→22, 23→24 and 25→26. Together they cover every step from 1 to 29
        // exactly once. A new schema version needs another entry here and the number 29 updated in
        // notifyMigrationCompleted and isMigrationNeeded. The file name must match the one used in
        // initializeAsync. Queries are allowed on the main thread: a new database is initialized
        // on the caller's thread, and the repositories read synchronously.
        this.database = (AppDatabase) Room.databaseBuilder(context, AppDatabase.class, "btbattery.sqlite").allowMainThreadQueries().addCallback(new RoomDatabase.Callback() {
            // Runs when Room creates the file from scratch, so a new database starts at the
            // current schema and gets the default profiles, while an upgraded database does not
            // pass through here.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                super.onCreate(db);
                Logger2.tagged("database").info("Created DB");
                // Seeding errors are caught and logged inside seedDefaultProfiles, so a bad insert
                // does not stop creation.
                ProfileSeeder.seedDefaultProfiles(db);
            }

            // Runs on each open, after any migrations, and only logs.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                super.onOpen(db);
                Logger2.tagged("database").info("Opened DB");
            }
        }).addMigrations(addNotificationColumnsMigration, createPeldevikTablesMigration, createEnergyTablesMigration, physicalDevicesMigration, profileVoltageMigration, smartSwitcherTablesMigration, createVoltmetersMigration, createVoltmeterEnergyStatsMigration, voltmeterSmartSocMigration, voltmeterTableRebuildMigration, createMultiplexedDevicesMigration, clampBoostDurationMigration, peldevikNameMigration, addMultiplexedColumnsMigration, voltageMultiplierMigration, batteryTypeRemapMigration, equalizingIntervalMigration, negativeEnergyFixMigration, roundRealtimeParamsMigration, resetEqualizeDurationMigration).addAutoMigrationSpec(this.autoMigration12To13).addAutoMigrationSpec(this.autoMigration13To14).addAutoMigrationSpec(this.autoMigration14To15).addAutoMigrationSpec(this.autoMigration15To16).addAutoMigrationSpec(this.autoMigration19To20).addAutoMigrationSpec(this.autoMigration21To22).addAutoMigrationSpec(this.autoMigration23To24).addAutoMigrationSpec(this.autoMigration25To26).build();
        this.settings = settings;
        // Created after the builder call; Room's build does not open the database, so no migration
        // callback can iterate this list before it exists.
        this.migrationListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Each factory call returns a new object; repeated calls give separate instances that share
     * this holder's single database.
     */
    public ProfileBatteryStore createBatteryRepository() {
        return new BatteryHubRepository(this.database, this.database.getPhysicalDeviceDao(), this.database.getBatteryDao(), this.database.getFenviVioDao(), this.database.getHubDeviceDao(), this.database.getMultiplexedDeviceDao(), this.settings);
    }

    public Store createSettingsRepository() {
        return new RecordSource(this.database.getTagGroup());
    }

    /**
     * Receives the database itself as well as DAOs, as do the battery, profile, multiplexed,
     * device, reading and trend factories; the settings, peldevik, analytics, realtime and event
     * factories get DAOs only.
     */
    public DeviceStore createControllerRepository() {
        return new HubManager(this.database, this.database.getMultiplexedDeviceDao(), this.database.getHubDeviceDao(), this.database.getPhysicalDeviceDao());
    }

    public devices.model.DeviceStore createProfileRepository() {
        return new BatteryEntityRepository(this.database, this.database.getPirDao(), this.database.getPhysicalDeviceDao());
    }

    public ProfileWriter createPeldevikRepository() {
        return new ReadingStore(this.database.getPeldevikGroupDao());
    }

    public StatsApi createAnalyticsRepository() {
        return new RoomMeasurementRepository(this.database.getEnergySnapshotDao(), this.database.getEnergyStatsDao());
    }

    public ControllerStore createMultiplexedRepository() {
        return new ControllerManager(this.database, this.database.getPhysicalDeviceDao(), this.database.getHubDeviceDao(), this.database.getWorkspaceDao(), this.database.getPeldevikGroupDao(), this.database.getControllerSettingsDao(), this.database.getSettingsDao(), this.database.getControllerProfileDao(), this.database.getMultiplexedDeviceDao(), this.settings);
    }

    public DeviceRepository createDeviceRepository() {
        return new PhysicalDeviceRepository(this.database, this.database.getPhysicalDeviceDao(), this.database.getAvailableDeviceDao());
    }

    public DataStore createRealtimeRepository() {
        return new DeviceManager(this.database.getRemoteDeviceDao(), this.database.getDeviceDataDao(), this.database.getPhysicalDeviceDao());
    }

    public DeviceLookup createReadingRepository() {
        return new SwitcherRepository(this.database, this.database.getPhysicalDeviceDao(), this.database.getHubDeviceDao(), this.database.getProfileDao(), this.database.getMultiplexedDeviceDao(), this.settings);
    }

    public ProfileStore createTrendRepository() {
        return new VoltmeterDeviceDao(this.database, this.database.getPhysicalDeviceDao(), this.database.getHubDeviceDao(), this.database.getVoltmeterDao(), this.database.getMultiplexedDeviceDao());
    }

    public ProfileRepository createEventRepository() {
        return new CachedEntityStore(this.database.getWorkspaceProfileDao());
    }

    /**
     * Returns the same instance the repositories wrap, not a copy.
     */
    public AppDatabase getDatabase() {
        return this.database;
    }

    /**
     * Base for hand-written steps; as an inner class, each instance reaches its holder through
     * DatabaseHolder.this to report start, progress and stop.
     */
    abstract class MigrationStep extends Migration {
        /**
         * Performs the step's schema and data changes; implementations may call reportProgress and
         * closeStatement while working.
         */
        protected abstract void applyMigration(SupportSQLiteDatabase db);

        protected MigrationStep(int startVersion, int endVersion) {
            super(startVersion, endVersion);
        }

        /**
         * Final, so every subclass gets the same start and stop reporting around applyMigration.
         * If applyMigration throws, the stop and completion events are skipped and the exception
         * propagates to Room.
         */
        @Override
        public final void migrate(SupportSQLiteDatabase db) {
            DatabaseHolder.this.onMigrationStarted(this);
            applyMigration(db);
            DatabaseHolder.this.onMigrationStopped(this);
        }

        /**
         * Example: a 16 to 17 step that calls reportProgress(50, 200) logs "Migration (16 -> 17)
         * progress: 50/200" and hands 50 and 200 to each registered listener.
         */
        protected final void reportProgress(int done, int total) {
            DatabaseHolder.this.onMigrationProgress(this, done, total);
        }

        /**
         * Releases a statement compiled for the step once its last row is written.
         */
        protected final void closeStatement(SupportSQLiteStatement statement) {
            try {
                // close on SupportSQLiteStatement declares IOException, which migrate cannot
                // throw, so a failure is rethrown unchecked and aborts the step.
                statement.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Logs the version pair and tells listeners a step has begun; called only from
     * MigrationStep.migrate.
     */
    private void onMigrationStarted(MigrationStep step) {
        Logger2.tagged("database").info("Starting migration from %d to %d ...", step.startVersion, step.endVersion);
        for (MigrationListener listener : this.migrationListeners) {
            listener.onMigrationStarted();
        }
    }

    /**
     * Called from reportProgress; logs the step's versions with the counts and forwards the counts
     * unchanged.
     */
    private void onMigrationProgress(MigrationStep step, int done, int total) {
        Logger2.tagged("database").info("Migration (%d -> %d) progress: %d/%d", step.startVersion, step.endVersion, done, total);
        for (MigrationListener listener : this.migrationListeners) {
            listener.onMigrationProgress(done, total);
        }
    }

    /**
     * Sends a passed event for this step, then checks whether its end version is the latest.
     * Example: the 28 to 29 step ends at 29, so listeners get onMigrationPassed followed by
     * onMigrationCompleted; a 16 to 17 step gets the passed event only.
     */
    private void onMigrationStopped(MigrationStep step) {
        Logger2.tagged("database").info("Stopped migration from %d to %d", step.startVersion, step.endVersion);
        for (MigrationListener listener : this.migrationListeners) {
            listener.onMigrationPassed();
        }
        notifyMigrationCompleted(step.endVersion);
    }

    /**
     * Local base for the automatic specs that adds the version pair, which the androidx interface
     * does not carry, so onAutoMigrated can log it and test it against 29.
     */
    abstract static class AutoMigrationSpec implements androidx.room.migration.AutoMigrationSpec {
        public final int fromVersion;
        public final int toVersion;

        protected AutoMigrationSpec(int fromVersion, int toVersion) {
            this.fromVersion = fromVersion;
            this.toVersion = toVersion;
        }
    }

    /**
     * Mirrors onMigrationStopped for automatic steps. The registered specs end at 13, 14, 15, 16,
     * 20, 22, 24 and 26, so with the builder as configured the completion check below does not
     * fire from here.
     */
    private void onAutoMigrated(AutoMigrationSpec spec) {
        Logger2.tagged("database").info("Passed auto-migration from %d to %d", spec.fromVersion, spec.toVersion);
        for (MigrationListener listener : this.migrationListeners) {
            listener.onMigrationPassed();
        }
        notifyMigrationCompleted(spec.toVersion);
    }

    // Listeners are told about completion only once the latest schema version (29) is reached.
    private void notifyMigrationCompleted(int newVersion) {
        // Example: an upgrade from 24 runs 24→25, the automatic 25→26, then 26→27, 27→28 and
        // 28→29, and only the last of these, ending at 29, enters the loop below.
        if (newVersion == 29) {
            Logger2.tagged("database").info("Completed migration to %d", newVersion);
            for (MigrationListener listener : this.migrationListeners) {
                listener.onMigrationCompleted();
            }
        }
    }

    /**
     * Decides whether initialization should move to a worker thread by comparing the file's stored
     * user version with 29. Returns false when the file is missing, since Room will create it
     * fresh, and when the check fails with SQLiteException, so such errors fall back to
     * initializing on the caller's thread.
     */
    private boolean isMigrationNeeded(File databaseFile) {
        if (!databaseFile.exists()) {
            Logger2.tagged("database").info("Database does not exist");
            return false;
        }
        try {
            // Opened with the platform API, apart from Room, so reading the version triggers no
            // Room callbacks or migrations.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, 1);
            try {
                int storedVersion = db.getVersion();
                Logger2.tagged("database").info("Stored version %d, current version %d", storedVersion, 29);
                boolean migrationNeeded = false;
                // Any difference counts, not only an older version: stored 24 gives true, stored
                // 29 gives false, and a stored value above 29 also gives true.
                if (29 != storedVersion) {
                    migrationNeeded = true;
                }
                // Closed before returning on the success path; the catch below closes it on
                // failure and attaches any close error to the original one before rethrowing.
                db.close();
                return migrationNeeded;
            } catch (Throwable failure) {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Throwable closeFailure) {
                        failure.addSuppressed(closeFailure);
                    }
                }
                throw failure;
            }
        } catch (SQLiteException e) {
            // Failures from opening or reading are logged and treated as no upgrade needed.
            Logger2.tagged("database").error(e, "Failed to check database version");
            return false;
        }
    }

    /**
     * Runs on the executor chosen by initializeAsync. The finally block removes the listener
     * whether or not the probe throws, so a failed initialization leaves no listener behind;
     * removing one that was never added, as on the direct path, changes nothing.
     */
    private void initializeDao(MigrationListener migrationListener) {
        Logger2.tagged("database").debug("DAO initializing...");
        try {
            // Room opens and migrates on first database use, so if this probe is that first use,
            // any upgrade runs on this thread, and an exception it throws ends up in the future
            // returned by initializeAsync.
            this.database.getDbProbe().probe();
        } finally {
            this.migrationListeners.remove(migrationListener);
            Logger2.tagged("database").debug("DAO initialized");
        }
    }

    // Initialization runs on a background thread only when the stored schema needs migrating.
    public ListenableFuture<?> initializeAsync(MigrationListener listener) {
        ListeningExecutorService executor;
        // Example: a stored version of 24 selects the single-thread executor and registers the
        // listener; a missing file or a stored 29 runs the probe at once on the calling thread,
        // which the main-thread allowance on the builder permits.
        if (!isMigrationNeeded(this.context.getDatabasePath("btbattery.sqlite"))) {
            executor = MoreExecutors.newDirectExecutorService();
        } else {
            executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
            // Registered before submit, so the worker cannot start migrating before the listener
            // is in the list.
            this.migrationListeners.add(listener);
        }
        // With the direct executor this call runs initializeDao to the end before returning, so
        // the future is already done; with the worker it returns at once.
        ListenableFuture<?> future = executor.submit(() -> initializeDao(listener));
        // shutdown rejects further tasks but lets the submitted one finish, after which the worker
        // thread ends; the executor is not reused.
        executor.shutdown();
        return future;
    }

    /**
     * Static SQL helpers for the steps; none of them opens a transaction, so each runs inside
     * whatever transaction the calling migration has.
     */
    abstract static class MigrationScripts {
        /**
         * Must run after createNewPhysicalDevices and before replacePhysicalDevices, because the
         * mapping query joins the new table with the old one, which replacePhysicalDevices drops.
         */
        static void relinkDevices(SupportSQLiteDatabase database) {
            updateDeviceReferences(database);
        }

        /**
         * Reads the two aliased columns by name, which is why every query in relinkMultiplexedHubs
         * aliases its ids as md_unique_id and h_unique_id. A repeated multiplexed id overwrites
         * its earlier entry: rows (7, 3) then (7, 4) leave 7 mapped to 4.
         */
        static void collectHubIds(Cursor cursor, Map<Long, Long> outMap) {
            int mdIdColumnIndex = cursor.getColumnIndexOrThrow("md_unique_id");
            int hIdColumnIndex = cursor.getColumnIndexOrThrow("h_unique_id");
            while (cursor.moveToNext()) {
                outMap.put(cursor.getLong(mdIdColumnIndex), cursor.getLong(hIdColumnIndex));
            }
        }

        /**
         * Creates hub_devices and fills it with one row per physical device whose type is 5, each
         * with an automatic id and a NULL hub_id. physical_devices must already exist for the
         * query to run.
         */
        static void createHubDevices(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `hub_devices` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` INTEGER NOT NULL, `hub_id` TEXT DEFAULT NULL, FOREIGN KEY(`device_id`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
            database.execSQL("CREATE INDEX `index_hub_devices_device_id` ON `hub_devices` (`device_id`)");
            Cursor cursor = database.query("SELECT `uuid` FROM `physical_devices` WHERE `type` = ?", new Object[]{5});
            try {
                // Parameter 1, the id, is never bound, so it stays NULL and SQLite assigns the
                // next AUTOINCREMENT value; the same compiled statement is reused for every row.
                SupportSQLiteStatement insertHub = database.compileStatement("INSERT INTO `hub_devices` VALUES (?, ?, ?)");
                int uuidColumnIndex = cursor.getColumnIndexOrThrow("uuid");
                while (cursor.moveToNext()) {
                    insertHub.bindLong(2, cursor.getLong(uuidColumnIndex));
                    insertHub.bindNull(3);
                    insertHub.executeInsert();
                }
            } catch (Throwable failure) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeFailure) {
                        failure.addSuppressed(closeFailure);
                    }
                }
                throw failure;
            }
            // Reached only on success; the catch above closes the cursor on failure and rethrows.
            cursor.close();
        }

        /**
         * Copies address, name and type into a new table but not uuid, so every row gets a fresh
         * AUTOINCREMENT id from the new table's own sequence; updateDeviceReferences maps old ids
         * to these by address.
         */
        static void createNewPhysicalDevices(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `new_physical_devices` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address` TEXT DEFAULT NULL, `name` TEXT, `type` INTEGER)");
            database.execSQL("INSERT INTO `new_physical_devices`( `address`, `name`, `type`) SELECT  `address`, `name`, `type` FROM `physical_devices`");
        }

        /**
         * Creates an empty table whose rows reference physical_devices; the unique index allows a
         * given (logical_type, physical_id, logical_id) triple only once, and deleting a physical
         * device deletes its rows through the cascade.
         */
        static void createAvailablePhysicalDevices(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `available_physical_devices` ( `unique_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `logical_type` INTEGER, `logical_id` TEXT NOT NULL, `physical_id` INTEGER NOT NULL, FOREIGN KEY(`physical_id`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
            database.execSQL("CREATE UNIQUE INDEX `index_available_physical_devices_logical_type_physical_id_logical_id` ON `available_physical_devices` (`logical_type`, `physical_id`, `logical_id`)");
            database.execSQL("CREATE INDEX `index_available_physical_devices_logical_type_logical_id` ON `available_physical_devices` (`logical_type`, `logical_id`)");
            database.execSQL("CREATE INDEX `index_available_physical_devices_physical_id` ON `available_physical_devices` (`physical_id`)");
        }

        /**
         * Creates five tables chained by cascading foreign keys: remote_devices points at
         * physical_devices, the two data tables at remote_devices, and each parameter table at its
         * data table, so with foreign keys enforced, deleting a physical device removes the whole
         * chain.
         */
        static void createRemoteDeviceTables(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `remote_devices` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER DEFAULT NULL, `physical_id` INTEGER NOT NULL, `last_polling_attempt_timestamp` INTEGER NOT NULL DEFAULT 0, `last_polling_successful_timestamp` INTEGER NOT NULL DEFAULT 0, `flags` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`physical_id`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
            database.execSQL("CREATE INDEX `index_remote_devices_remote_id` ON `remote_devices` (`remote_id`)");
            database.execSQL("CREATE INDEX `index_remote_devices_physical_id` ON `remote_devices` (`physical_id`)");
            database.execSQL("CREATE TABLE `remote_device_data` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, FOREIGN KEY(`device_id`) REFERENCES `remote_devices`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
            // Unique on device_id, so each remote device has at most one remote_device_data row,
            // whereas realtime_data below has only a plain index and can hold many rows per
            // device.
            database.execSQL("CREATE UNIQUE INDEX `index_remote_device_data_device_id` ON `remote_device_data` (`device_id`)");
            database.execSQL("CREATE TABLE `remote_device_data_parameters` ( `unique_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parameter_id` INTEGER NOT NULL, `data_id` INTEGER NOT NULL, `value_type` INTEGER NOT NULL, `value` TEXT DEFAULT NULL, FOREIGN KEY(`data_id`) REFERENCES `remote_device_data`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
            database.execSQL("CREATE INDEX `index_remote_device_data_parameters_data_id` ON `remote_device_data_parameters` (`data_id`)");
            // A data row can hold a given parameter id only once here; realtime_parameters has no
            // such unique index.
            database.execSQL("CREATE UNIQUE INDEX `index_remote_device_data_parameters_data_id_parameter_id` ON `remote_device_data_parameters` (`data_id`, `parameter_id`)");
            database.execSQL("CREATE TABLE `realtime_data` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `sent_as_partial` INTEGER NOT NULL, FOREIGN KEY(`device_id`) REFERENCES `remote_devices`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
            database.execSQL("CREATE INDEX `index_realtime_data_device_id` ON `realtime_data` (`device_id`)");
            database.execSQL("CREATE TABLE `realtime_parameters` ( `unique_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parameter_id` INTEGER NOT NULL, `data_id` INTEGER NOT NULL, `value_type` INTEGER NOT NULL, `value` TEXT DEFAULT NULL, FOREIGN KEY(`data_id`) REFERENCES `realtime_data`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
            database.execSQL("CREATE INDEX `index_realtime_parameters_data_id` ON `realtime_parameters` (`data_id`)");
        }

        // Points every multiplexed device at the hub device that backs its local device.
        static void relinkMultiplexedHubs(SupportSQLiteDatabase database) {
            // Four queries, one per multiplexed type value, each join the table that the row's
            // local_id points into and then the hub row for that table's device; all results are
            // gathered in one map before any update.
            Map<Long, Long> multiplexedHubIds = MapFactory.newMap();
            // INNER JOINs drop any multiplexed device whose local row or hub row is missing, and
            // such rows keep their current hub_id.
            try (Cursor multiplexedDevicesCursor = database.query("SELECT m.`id` AS `md_unique_id`, h.`id` AS `h_unique_id`  FROM `multiplexed_devices` m INNER JOIN `batteries` b ON b.`uuid` = m.`local_id` INNER JOIN `hub_devices` h ON h.`device_id` = b.`device_uuid` WHERE m.`type` = 0")) {
                collectHubIds(multiplexedDevicesCursor, multiplexedHubIds);
            }
            try (Cursor multiplexedDevicesCursor = database.query("SELECT m.`id` AS `md_unique_id`, h.`id` AS `h_unique_id`  FROM `multiplexed_devices` m INNER JOIN `peldevik_controllers` mc ON mc.`uuid` = m.`local_id` INNER JOIN `hub_devices` h ON h.`device_id` = mc.`peldevik_device_uuid` WHERE m.`type` = 1")) {
                collectHubIds(multiplexedDevicesCursor, multiplexedHubIds);
            }
            try (Cursor multiplexedDevicesCursor = database.query("SELECT m.`id` AS `md_unique_id`, h.`id` AS `h_unique_id`  FROM `multiplexed_devices` m INNER JOIN `voltmeters` v ON v.`uuid` = m.`local_id` INNER JOIN `hub_devices` h ON h.`device_id` = v.`device_uuid` WHERE m.`type` = 3")) {
                collectHubIds(multiplexedDevicesCursor, multiplexedHubIds);
            }
            try (Cursor multiplexedDevicesCursor = database.query("SELECT m.`id` AS `md_unique_id`, h.`id` AS `h_unique_id`  FROM `multiplexed_devices` m INNER JOIN `smart_switcher_controllers` sc ON sc.`uuid` = m.`local_id` INNER JOIN `hub_devices` h ON h.`device_id` = sc.`device_uuid` WHERE m.`type` = 2")) {
                collectHubIds(multiplexedDevicesCursor, multiplexedHubIds);
            }
            // Updates run only after all four cursors are closed, so the table is not changed
            // while being read. Example: map entry 7 → 3 sets hub_id 3 on multiplexed row 7.
            SupportSQLiteStatement updateHubBinding = database.compileStatement("UPDATE `multiplexed_devices` SET `hub_id` = ? WHERE `id` = ?");
            for (Map.Entry<Long, Long> entry : multiplexedHubIds.entrySet()) {
                Long multiplexedId = entry.getKey();
                updateHubBinding.bindLong(1, entry.getValue().longValue());
                updateHubBinding.bindLong(2, multiplexedId.longValue());
                updateHubBinding.executeUpdateDelete();
            }
        }

        /**
         * Completes the swap started by createNewPhysicalDevices and must follow
         * updateDeviceReferences, which still reads the old table; the index is recreated because
         * dropping the old table dropped its indexes.
         */
        static void replacePhysicalDevices(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE `physical_devices`");
            database.execSQL("ALTER TABLE `new_physical_devices` RENAME TO `physical_devices`");
            database.execSQL("CREATE INDEX `index_physical_devices_address` ON `physical_devices` (`address`)");
        }

        /**
         * Rebuilds batteries with the column list and foreign keys shown: create a copy, copy
         * rows, drop, rename, then recreate indexes. SELECT * copies by position, so the old table
         * must have exactly these six columns in this order.
         */
        static void migrateBatteries(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `new_batteries` (`uuid` TEXT NOT NULL, `device_uuid` INTEGER NOT NULL, `friendly_name` TEXT, `group_id` TEXT DEFAULT NULL, `enable_status_notification` INTEGER NOT NULL DEFAULT 1, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL , FOREIGN KEY(`group_id`) REFERENCES `groups`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
            database.execSQL("INSERT INTO `new_batteries` SELECT * FROM `batteries`");
            database.execSQL("DROP TABLE `batteries`");
            database.execSQL("ALTER TABLE `new_batteries` RENAME TO `batteries`");
            // Indexes come after the drop and rename because SQLite index names are schema-wide,
            // and the old table's indexes of the same names exist until that table is dropped.
            database.execSQL("CREATE INDEX `index_batteries_group_id` ON `batteries` (`group_id`)");
            database.execSQL("CREATE INDEX `index_batteries_device_uuid` ON `batteries` (`device_uuid`)");
            database.execSQL("CREATE INDEX `index_batteries_workspace_profile_uuid` ON `batteries` (`workspace_profile_uuid`)");
        }

        // Rewrites device references from the old physical device ids to the new ones, matched by address.
        private static void updateDeviceReferences(SupportSQLiteDatabase database) {
            // Column 0 is the new id and column 1 the old one. Physical devices with a NULL
            // address match nothing in the equality join, so references to them are left
            // unchanged.
            Cursor mappingCursor = database.query("SELECT n.`uuid`, o.`uuid` FROM `new_physical_devices` n INNER JOIN `physical_devices` o ON n.`address` = o.`address`");
            try {
                // Five updaters, one per table holding a physical device reference, are compiled
                // once and reused for every mapping row.
                SupportSQLiteStatement batteryUpdater = database.compileStatement("UPDATE `batteries` SET `device_uuid` = ? WHERE `device_uuid` = ?");
                SupportSQLiteStatement peldevikUpdater = database.compileStatement("UPDATE `peldevik_controllers` SET `peldevik_device_uuid` = ? WHERE `peldevik_device_uuid` = ?");
                SupportSQLiteStatement voltmeterUpdater = database.compileStatement("UPDATE `voltmeters` SET `device_uuid` = ? WHERE `device_uuid` = ?");
                SupportSQLiteStatement smartSwitcherUpdater = database.compileStatement("UPDATE `smart_switcher_controllers` SET `device_uuid` = ? WHERE `device_uuid` = ?");
                SupportSQLiteStatement zalrevelPirUpdater = database.compileStatement("UPDATE `zalrevel_pirs` SET `device_uuid` = ? WHERE `device_uuid` = ?");
                while (mappingCursor.moveToNext()) {
                    long newDeviceId = mappingCursor.getLong(0);
                    // Example: a device with old id 4 and new id 1 rewrites device_uuid 4 to 1 in
                    // all five tables before the next mapping row is read.
                    String oldDeviceId = mappingCursor.getString(1);
                    batteryUpdater.bindLong(1, newDeviceId);
                    batteryUpdater.bindString(2, oldDeviceId);
                    batteryUpdater.executeUpdateDelete();
                    peldevikUpdater.bindLong(1, newDeviceId);
                    peldevikUpdater.bindString(2, oldDeviceId);
                    peldevikUpdater.executeUpdateDelete();
                    voltmeterUpdater.bindLong(1, newDeviceId);
                    voltmeterUpdater.bindString(2, oldDeviceId);
                    voltmeterUpdater.executeUpdateDelete();
                    smartSwitcherUpdater.bindLong(1, newDeviceId);
                    smartSwitcherUpdater.bindString(2, oldDeviceId);
                    smartSwitcherUpdater.executeUpdateDelete();
                    zalrevelPirUpdater.bindLong(1, newDeviceId);
                    zalrevelPirUpdater.bindString(2, oldDeviceId);
                    zalrevelPirUpdater.executeUpdateDelete();
                }
            } catch (Throwable failure) {
                if (mappingCursor != null) {
                    try {
                        mappingCursor.close();
                    } catch (Throwable closeFailure) {
                        failure.addSuppressed(closeFailure);
                    }
                }
                throw failure;
            }
            mappingCursor.close();
        }

        /**
         * Same rebuild pattern as migrateBatteries, for zalrevel_pirs: SELECT * copies five
         * columns by position and keeps the existing uuid values, since uuid is copied rather than
         * generated.
         */
        static void migrateZalrevelPirs(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `new_zalrevel_pirs` ( `uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_uuid` INTEGER NOT NULL, `friendly_name` TEXT, `is_screen_on` INTEGER NOT NULL DEFAULT 0, `workspace_profile_uuid` INTEGER DEFAULT NULL, FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
            database.execSQL("INSERT INTO `new_zalrevel_pirs` SELECT * FROM `zalrevel_pirs`");
            database.execSQL("DROP TABLE `zalrevel_pirs`");
            database.execSQL("ALTER TABLE `new_zalrevel_pirs` RENAME TO `zalrevel_pirs`");
            database.execSQL("CREATE INDEX `index_zalrevel_pirs_device_uuid` ON `zalrevel_pirs` (`device_uuid`)");
            database.execSQL("CREATE INDEX `index_zalrevel_pirs_workspace_profile_uuid` ON `zalrevel_pirs` (`workspace_profile_uuid`)");
        }

        static void migratePeldevikControllers(SupportSQLiteDatabase database) {
            // Same rebuild pattern. The group foreign key points at `peldevik_groups`, not
            // `groups`.
            database.execSQL("CREATE TABLE `new_peldevik_controllers` (`uuid` TEXT NOT NULL, `peldevik_device_uuid` INTEGER NOT NULL, `device_id` INTEGER NOT NULL, `friendly_name` TEXT, `group_id` TEXT DEFAULT NULL, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`peldevik_device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL , FOREIGN KEY(`group_id`) REFERENCES `peldevik_groups`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
            // Copies six columns by position, keeping each row's text uuid.
            database.execSQL("INSERT INTO `new_peldevik_controllers` SELECT * FROM `peldevik_controllers`");
            database.execSQL("DROP TABLE `peldevik_controllers`");
            database.execSQL("ALTER TABLE `new_peldevik_controllers` RENAME TO `peldevik_controllers`");
            database.execSQL("CREATE INDEX `index_peldevik_controllers_group_id` ON `peldevik_controllers` (`group_id`)");
            database.execSQL("CREATE INDEX `index_peldevik_controllers_device_uuid` ON `peldevik_controllers` (`peldevik_device_uuid`)");
            database.execSQL("CREATE INDEX `index_peldevik_controllers_workspace_profile_uuid` ON `peldevik_controllers` (`workspace_profile_uuid`)");
        }

        /**
         * Rebuild that makes hub_id NOT NULL with a cascading foreign key to hub_devices. Every
         * existing row must already carry a non-null hub_id, as set by relinkMultiplexedHubs, or
         * the copy below violates the constraint and the migration aborts.
         */
        static void migrateMultiplexedDevices(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `new_multiplexed_devices` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER, `local_id` TEXT, `remote_id` TEXT, `name` TEXT, `is_silenced` INTEGER NOT NULL DEFAULT 0, `hub_id` INTEGER NOT NULL, FOREIGN KEY(`hub_id`) REFERENCES `hub_devices`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
            database.execSQL("INSERT INTO `new_multiplexed_devices` SELECT * FROM `multiplexed_devices`");
            database.execSQL("DROP TABLE `multiplexed_devices`");
            database.execSQL("ALTER TABLE `new_multiplexed_devices` RENAME TO `multiplexed_devices`");
            // Unique on (remote_id, local_id), so a given pair of values can appear only once in
            // the table.
            database.execSQL("CREATE UNIQUE INDEX `index_multiplexed_devices_remote_id_local_id` ON `multiplexed_devices` (`remote_id`, `local_id`)");
            database.execSQL("CREATE INDEX `index_multiplexed_devices_type_remote_id` ON `multiplexed_devices` (`type`, `remote_id`)");
            database.execSQL("CREATE INDEX `index_multiplexed_devices_type_local_id` ON `multiplexed_devices` (`type`, `local_id`)");
            database.execSQL("CREATE INDEX `index_multiplexed_devices_hub_id` ON `multiplexed_devices` (`hub_id`)");
        }

        static void migrateSmartSwitcherControllers(SupportSQLiteDatabase database) {
            // Unlike the other rebuilds, IF NOT EXISTS here means an existing
            // new_smart_switcher_controllers table would be reused as it is rather than causing an
            // error.
            database.execSQL("CREATE TABLE IF NOT EXISTS `new_smart_switcher_controllers` ( `uuid` TEXT NOT NULL,  `device_uuid` INTEGER NOT NULL, `friendly_name` TEXT,  `password` TEXT, `enable_notification` INTEGER NOT NULL DEFAULT 1, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
            database.execSQL("INSERT INTO `new_smart_switcher_controllers` SELECT * FROM `smart_switcher_controllers`");
            database.execSQL("DROP TABLE `smart_switcher_controllers`");
            database.execSQL("ALTER TABLE `new_smart_switcher_controllers` RENAME TO `smart_switcher_controllers`");
            database.execSQL("CREATE INDEX `index_smart_switcher_controllers_device_uuid` ON `smart_switcher_controllers` (`device_uuid`)");
            database.execSQL("CREATE INDEX `index_smart_switcher_controllers_workspace_profile_uuid` ON `smart_switcher_controllers` (`workspace_profile_uuid`)");
        }

        /**
         * Same pattern for voltmeters, with eight columns copied by position; the defaults for
         * enable_notification and enable_smart_soc apply only to rows inserted later without them,
         * since the copy supplies every column.
         */
        static void migrateVoltmeters(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `new_voltmeters` ( `uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_uuid` INTEGER NOT NULL, `friendly_name` TEXT, `enable_notification` INTEGER NOT NULL DEFAULT 1, `battery_capacity` INTEGER NOT NULL, `battery_type` INTEGER NOT NULL, `enable_smart_soc` INTEGER NOT NULL DEFAULT 0, `workspace_profile_uuid` INTEGER DEFAULT NULL, FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
            database.execSQL("INSERT INTO `new_voltmeters` SELECT * FROM `voltmeters`");
            database.execSQL("DROP TABLE `voltmeters`");
            database.execSQL("ALTER TABLE `new_voltmeters` RENAME TO `voltmeters`");
            database.execSQL("CREATE INDEX `index_voltmeters_device_uuid` ON `voltmeters` (`device_uuid`)");
            database.execSQL("CREATE INDEX `index_voltmeters_workspace_profile_uuid` ON `voltmeters` (`workspace_profile_uuid`)");
        }
    }

    /**
     * Fills peldevik_controller_profiles with ten constant profiles when Room creates a new
     * database.
     */
    abstract static class ProfileSeeder {
        /**
         * All inserts share one try block: the first failure skips every later insert and is
         * logged instead of thrown, and rows already inserted are not removed by this method.
         */
        static void seedDefaultProfiles(SupportSQLiteDatabase db) {
            try {
                // Each row names its twenty columns explicitly, so the statement does not depend
                // on the table's column order; the values are used exactly as written.
                db.execSQL("INSERT INTO `peldevik_controller_profiles` (uuid, name, charge_compensation_inclination_voltage, max_limit_charge_compensation_voltage, min_limit_charge_compensation_voltage, li_min_temp_charge_cutoff_voltage, over_voltage_cutoff, over_voltage_cutoff_charge_restart_voltage, under_volt_warning_indicator_reset, under_volt_warning_indicator_on, equalize_desulphation_voltage, boost_charge_voltage, float_charge_voltage, boost_charge_restart_voltage, equalize_duration, boost_duration_time, low_voltage_reconnect, low_voltage_disconnect,  boost_equalizing_charge_interval, slim_equalizing_charge_interval) VALUES(\"profile-id-sealed\",\"Sealed\",-3,15000,10600,NULL,16000,15000,12200,12000,14600,14400,13800,13200,120,120,12600,11100,30, 6)");
                db.execSQL("INSERT INTO `peldevik_controller_profiles` (uuid, name, charge_compensation_inclination_voltage, max_limit_charge_compensation_voltage, min_limit_charge_compensation_voltage, li_min_temp_charge_cutoff_voltage, over_voltage_cutoff, over_voltage_cutoff_charge_restart_voltage, under_volt_warning_indicator_reset, under_volt_warning_indicator_on, equalize_desulphation_voltage, boost_charge_voltage, float_charge_voltage, boost_charge_restart_voltage, equalize_duration, boost_duration_time, low_voltage_reconnect, low_voltage_disconnect, boost_equalizing_charge_interval, slim_equalizing_charge_interval) VALUES(\"profile-id-flooded\",\"Flooded\",-3,15000,10600,NULL,16000,15000,12200,12000,14800,14600,13800,13200,120,120,12600,11100,30, 6)");
                // The Gel row leaves equalize_desulphation_voltage and equalize_duration NULL,
                // unlike the two rows before it.
                db.execSQL("INSERT INTO `peldevik_controller_profiles` (uuid, name, charge_compensation_inclination_voltage, max_limit_charge_compensation_voltage, min_limit_charge_compensation_voltage, li_min_temp_charge_cutoff_voltage, over_voltage_cutoff, over_voltage_cutoff_charge_restart_voltage, under_volt_warning_indicator_reset, under_volt_warning_indicator_on, equalize_desulphation_voltage, boost_charge_voltage, float_charge_voltage, boost_charge_restart_voltage, equalize_duration, boost_duration_time, low_voltage_reconnect, low_voltage_disconnect, boost_equalizing_charge_interval, slim_equalizing_charge_interval) VALUES(\"profile-id-gel\",\"Gel\",-3,15000,10600,NULL,16000,15000,12200,12000,NULL,14200,13800,13200,NULL,120,12600,11100,0, 6)");
                db.execSQL("INSERT INTO `peldevik_controller_profiles` (uuid, name, charge_compensation_inclination_voltage, max_limit_charge_compensation_voltage, min_limit_charge_compensation_voltage, li_min_temp_charge_cutoff_voltage, over_voltage_cutoff, over_voltage_cutoff_charge_restart_voltage, under_volt_warning_indicator_reset, under_volt_warning_indicator_on, equalize_desulphation_voltage, boost_charge_voltage, float_charge_voltage, boost_charge_restart_voltage, equalize_duration, boost_duration_time, low_voltage_reconnect, low_voltage_disconnect, boost_equalizing_charge_interval, slim_equalizing_charge_interval) VALUES(\"profile-id-gel(cons)\",\"GEL (conservative)\",-3,15000,10600,NULL,15200,14400,12200,12000,14200,14200,13500,13200,0,120,12600,11700,0, 0)");
                db.execSQL("INSERT INTO `peldevik_controller_profiles` (uuid, name, charge_compensation_inclination_voltage, max_limit_charge_compensation_voltage, min_limit_charge_compensation_voltage, li_min_temp_charge_cutoff_voltage, over_voltage_cutoff, over_voltage_cutoff_charge_restart_voltage, under_volt_warning_indicator_reset, under_volt_warning_indicator_on, equalize_desulphation_voltage, boost_charge_voltage, float_charge_voltage, boost_charge_restart_voltage, equalize_duration, boost_duration_time, low_voltage_reconnect, low_voltage_disconnect, boost_equalizing_charge_interval, slim_equalizing_charge_interval) VALUES(\"profile-id-agm\",\"AGM\",-4,15000,10600,NULL,15400,14400,12200,12000,14400,14400,13500,13200,0,120,12600,11700,0, 0)");
                db.execSQL("INSERT INTO `peldevik_controller_profiles` (uuid, name, charge_compensation_inclination_voltage, max_limit_charge_compensation_voltage, min_limit_charge_compensation_voltage, li_min_temp_charge_cutoff_voltage, over_voltage_cutoff, over_voltage_cutoff_charge_restart_voltage, under_volt_warning_indicator_reset, under_volt_warning_indicator_on, equalize_desulphation_voltage, boost_charge_voltage, float_charge_voltage, boost_charge_restart_voltage, equalize_duration, boost_duration_time, low_voltage_reconnect, low_voltage_disconnect, boost_equalizing_charge_interval, slim_equalizing_charge_interval) VALUES(\"profile-id-smartli(cons)\",\"Smart Lithium (conservative)\",0,14600,12500,258.15,15100,14600,12800,12700,14400,14400,13500,13100,0,30,12800,12600,0, 0)");
                db.execSQL("INSERT INTO `peldevik_controller_profiles` (uuid, name, charge_compensation_inclination_voltage, max_limit_charge_compensation_voltage, min_limit_charge_compensation_voltage, li_min_temp_charge_cutoff_voltage, over_voltage_cutoff, over_voltage_cutoff_charge_restart_voltage, under_volt_warning_indicator_reset, under_volt_warning_indicator_on, equalize_desulphation_voltage, boost_charge_voltage, float_charge_voltage, boost_charge_restart_voltage, equalize_duration, boost_duration_time, low_voltage_reconnect, low_voltage_disconnect, boost_equalizing_charge_interval, slim_equalizing_charge_interval) VALUES(\"profile-id-smartli(max)\",\"Smart Lithium(max)\",0,14600,12500,253.15,15100,14600,12800,12700,14400,14400,13500,13200,0,90,12800,12600,0, 0)");
                // Inserts two more profiles between the Smart Lithium (max) and LiFePo4 rows; an
                // exception thrown there is caught by the same handler, so LiFePo4 is then skipped
                // too.
                seedSmartLithiumProfiles(db);
                db.execSQL("INSERT INTO `peldevik_controller_profiles` (uuid, name, charge_compensation_inclination_voltage, max_limit_charge_compensation_voltage, min_limit_charge_compensation_voltage, li_min_temp_charge_cutoff_voltage, over_voltage_cutoff, over_voltage_cutoff_charge_restart_voltage, under_volt_warning_indicator_reset, under_volt_warning_indicator_on, equalize_desulphation_voltage, boost_charge_voltage, float_charge_voltage, boost_charge_restart_voltage, equalize_duration, boost_duration_time, low_voltage_reconnect, low_voltage_disconnect, boost_equalizing_charge_interval, slim_equalizing_charge_interval) VALUES(\"profile-id-lifepo4\",\"LiFePo4\",0,14600,12500,273.15,15100,14600,12800,12700,14500,14500,13400,13000,0,60,12800,12600,0, 0)");
            } catch (Exception e) {
                Logger2.tagged("database").error(e, "Ops, wrong initial profile set");
            }
        }

        /**
         * Has no handler of its own, so its errors propagate to the caller, which in
         * seedDefaultProfiles means the shared catch.
         */
        static void seedSmartLithiumProfiles(SupportSQLiteDatabase db) {
            db.execSQL("INSERT INTO `peldevik_controller_profiles` (uuid, name, charge_compensation_inclination_voltage, max_limit_charge_compensation_voltage, min_limit_charge_compensation_voltage, li_min_temp_charge_cutoff_voltage, over_voltage_cutoff, over_voltage_cutoff_charge_restart_voltage, under_volt_warning_indicator_reset, under_volt_warning_indicator_on, equalize_desulphation_voltage, boost_charge_voltage, float_charge_voltage, boost_charge_restart_voltage, equalize_duration, boost_duration_time, low_voltage_reconnect, low_voltage_disconnect, boost_equalizing_charge_interval, slim_equalizing_charge_interval) VALUES(\"profile-id-smartli-ext-life\",\"Smart Lithium (ext. life)\",0,14600,12500,258.15,15100,14600,12800,12700,14300,14300,13400,13100,0,10,12800,12600,0, 0)");
            db.execSQL("INSERT INTO `peldevik_controller_profiles` (uuid, name, charge_compensation_inclination_voltage, max_limit_charge_compensation_voltage, min_limit_charge_compensation_voltage, li_min_temp_charge_cutoff_voltage, over_voltage_cutoff, over_voltage_cutoff_charge_restart_voltage, under_volt_warning_indicator_reset, under_volt_warning_indicator_on, equalize_desulphation_voltage, boost_charge_voltage, float_charge_voltage, boost_charge_restart_voltage, equalize_duration, boost_duration_time, low_voltage_reconnect, low_voltage_disconnect, boost_equalizing_charge_interval, slim_equalizing_charge_interval) VALUES(\"profile-id-smartli-storage\",\"Smart Lithium (storage)\",0,14600,12500,263.15,15100,14600,12800,12700,14000,14000,13200,13000,0,10,12800,12600,0, 0)");
        }
    }

    /**
     * The eight abstract classes below only hold a version pair; each is instantiated once, as an
     * anonymous subclass in a field initializer at the top of the holder.
     */
    abstract static class Migration12To13 extends AutoMigrationSpec {
        protected Migration12To13() {
            super(12, 13);
        }
    }

    abstract static class Migration13To14 extends AutoMigrationSpec {
        protected Migration13To14() {
            super(13, 14);
        }
    }

    abstract static class Migration14To15 extends AutoMigrationSpec {
        protected Migration14To15() {
            super(14, 15);
        }
    }

    abstract static class Migration15To16 extends AutoMigrationSpec {
        protected Migration15To16() {
            super(15, 16);
        }
    }

    abstract static class Migration19To20 extends AutoMigrationSpec {
        protected Migration19To20() {
            super(19, 20);
        }
    }

    abstract static class Migration21To22 extends AutoMigrationSpec {
        protected Migration21To22() {
            super(21, 22);
        }
    }

    abstract static class Migration23To24 extends AutoMigrationSpec {
        protected Migration23To24() {
            super(23, 24);
        }
    }

    abstract static class Migration25To26 extends AutoMigrationSpec {
        protected Migration25To26() {
            super(25, 26);
        }
    }
}
