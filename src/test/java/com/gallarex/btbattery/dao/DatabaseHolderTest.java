/*
 * Opens the app's database through DatabaseHolder in three ways: a new file, a current file
 * rewound to version 26 with rows for the later steps to mend, and a hand-built version 1 file.
 * The open helper starts asynchronous initialisation and blocks on its future, recording each
 * migration callback as a word so a test can compare their order. Each test closes the database
 * when it is done.
 */
package com.gallarex.btbattery.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.battery.wizard.ResourceFormatter;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's database, btbattery.sqlite, as DatabaseHolder opens it: a new file at version 29,
 * and an older file migrated up to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class DatabaseHolderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a holder, starts initialisation with a listener that appends one word per callback,
     * and waits on get() so initialisation has finished before the holder is returned.
     */
    private DatabaseHolder open(List<String> events) throws Exception {
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(new DatabaseHolder.MigrationListener() {
            @Override
            public void onMigrationCompleted() {
                events.add("completed");
            }

            @Override
            public void onMigrationPassed() {
                events.add("passed");
            }

            @Override
            public void onMigrationProgress(int done, int total) {
                // Only the word is recorded, not the counts, so the event lists compare the order
                // of callbacks alone; the version 26 test expects no progress entries at all.
                events.add("progress");
            }

            @Override
            public void onMigrationStarted() {
                events.add("started");
            }
        }).get();
        return holder;
    }

    @Test
    public void newDatabaseStoresAndReadsDevice() throws Exception {
        List<String> events = new ArrayList<>();
        DatabaseHolder holder = open(events);
        DeviceRepository devices = holder.createDeviceRepository();

        // NONE marks a device not stored yet; replace returns the stored copy with the identifier
        // the database gave it.
        PhysicalDevice stored = devices.replace(BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress("AA:BB:CC:DD:EE:01")
                .name("SmartBat-A1234")
                .type(PhysicalDeviceType.ValbeVex)
                .build());

        assertTrue(stored.identifier().getValue() > 0);
        List<PhysicalDevice> all = new ArrayList<>(devices.getAll());
        assertEquals(1, all.size());
        assertEquals(stored.identifier(), all.get(0).identifier());
        assertEquals("AA:BB:CC:DD:EE:01", all.get(0).deviceAddress());
        assertEquals("SmartBat-A1234", all.get(0).getName());
        assertEquals(PhysicalDeviceType.ValbeVex, all.get(0).type());
        assertEquals(29, holder.getDatabase().getOpenHelper().getReadableDatabase().getVersion());
        // A new file is created, not migrated.
        assertTrue(events.isEmpty());
        holder.getDatabase().close();
    }

    @Test
    public void olderDatabaseIsMigratedToCurrentVersion() throws Exception {
        // Opening and closing once creates a complete current file, including the built-in profile
        // row the UPDATE below needs.
        open(new ArrayList<>()).getDatabase().close();
        // Turn the file back into a version 26 one. Steps 26 to 27 and 28 to 29 then have data to
        // mend: a peldevik snapshot stored with a negative energy, and a profile whose
        // equalize_duration is out of range.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath("btbattery.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The rows chain by key: device 7 owns controller-1, and controller-1 owns the snapshot.
        old.execSQL("INSERT INTO physical_devices (uuid, address, name, type) VALUES (?, ?, ?, ?)", new Object[]{7, "AA:BB:CC:DD:EE:02", "Peldevik-0102", 1});
        old.execSQL("INSERT INTO peldevik_controllers (uuid, peldevik_device_uuid, device_id) VALUES (?, ?, ?)", new Object[]{"controller-1", 7, 1});
        old.execSQL("INSERT INTO peldevik_energy_snapshots (controller_uuid, timestamp, consumed_energy, generated_energy) VALUES (?, ?, ?, ?)", new Object[]{"controller-1", 1000, -10, 250});
        // This changes an existing built-in profile instead of inserting one; if no row had that
        // uuid, the later read of it would find nothing.
        old.execSQL("UPDATE peldevik_controller_profiles SET equalize_duration = ? WHERE uuid = ?", new Object[]{500, "profile-id-sealed"});
        // Only the version number goes back; the tables keep their current shape, so the steps
        // from 26 run over tables that already exist.
        old.setVersion(26);
        old.close();

        List<String> events = new ArrayList<>();
        DatabaseHolder holder = open(events);
        SupportSQLiteDatabase db = holder.getDatabase().getOpenHelper().getReadableDatabase();

        assertEquals(29, db.getVersion());
        // Three manual steps, each started and passed, then one completion at version 29.
        assertEquals(List.of("started", "passed", "started", "passed", "started", "passed", "completed"), events);
        try (Cursor cursor = db.query("SELECT consumed_energy, generated_energy FROM peldevik_energy_snapshots WHERE controller_uuid = ?", new Object[]{"controller-1"})) {
            assertTrue(cursor.moveToFirst());
            // -10 is read back as the unsigned 16-bit count of tens it was sent as.
            assertEquals(655350, cursor.getLong(0));
            // The positive generated energy is left as it was.
            assertEquals(250, cursor.getLong(1));
        }
        try (Cursor cursor = db.query("SELECT equalize_duration FROM peldevik_controller_profiles WHERE uuid = ?", new Object[]{"profile-id-sealed"})) {
            assertTrue(cursor.moveToFirst());
            // The out-of-range 500 is reset to 0.
            assertEquals(0, cursor.getInt(0));
        }
        holder.getDatabase().close();
    }

    @Test
    public void firstVersionDatabaseIsMigratedWithItsBatteriesAndBuiltInProfiles() throws Exception {
        // Version 1 kept batteries and their groups only; the physical device table came at 5.
        java.io.File file = context.getDatabasePath("btbattery.sqlite");
        // The databases directory may not exist yet because nothing has opened a database before
        // this point, and opening the file does not create its parent directory.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only these two tables and the version exist in the file; every later table has to be
        // made by the migrations.
        old.execSQL("CREATE TABLE `groups` (`uuid` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`uuid`))");
        old.execSQL("CREATE TABLE `batteries` (`uuid` TEXT NOT NULL, `device_name` TEXT, `friendly_name` TEXT, `group_id` TEXT DEFAULT NULL, PRIMARY KEY(`uuid`))");
        old.execSQL("INSERT INTO `groups` VALUES (?, ?)", new Object[]{"group-1", "Boat"});
        // The battery's uuid is its Bluetooth address, and the physical device read back later
        // must carry that address with kind ValbeVex.
        old.execSQL("INSERT INTO `batteries` VALUES (?, ?, ?, ?)", new Object[]{"AA:BB:CC:DD:EE:03", "SmartBat-0103", "Starter", "group-1"});
        old.setVersion(1);
        old.close();

        List<String> events = new ArrayList<>();
        DatabaseHolder holder = open(events);

        // Only the last event is checked, because the test does not fix how many steps run from
        // version 1.
        assertEquals("completed", events.get(events.size() - 1));
        List<PhysicalDevice> all = new ArrayList<>(holder.createDeviceRepository().getAll());
        assertEquals(1, all.size());
        assertEquals("AA:BB:CC:DD:EE:03", all.get(0).deviceAddress());
        assertEquals(PhysicalDeviceType.ValbeVex, all.get(0).type());
        SupportSQLiteDatabase db = holder.getDatabase().getOpenHelper().getReadableDatabase();
        // The friendly name and the group link come through every migration unchanged.
        try (Cursor cursor = db.query("SELECT friendly_name, group_id FROM batteries")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Starter", cursor.getString(0));
            assertEquals("group-1", cursor.getString(1));
        }
        // The ten built-in charge profiles, as a new database gets them.
        try (Cursor cursor = db.query("SELECT COUNT(*) FROM peldevik_controller_profiles")) {
            assertTrue(cursor.moveToFirst());
            assertEquals(10, cursor.getInt(0));
        }
        holder.getDatabase().close();
    }
}
