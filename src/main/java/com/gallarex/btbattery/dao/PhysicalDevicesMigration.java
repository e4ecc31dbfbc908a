/*
 * Migration step that turns the Peldevik device table into a generic physical device table and
 * re-points the tables that depend on it. The renamed table gains address, name and type; existing
 * rows take their uuid as address and type 1. peldevik_controllers is then copied out, recreated
 * with its key aimed at physical_devices, and copied back. Each old battery row becomes a physical
 * device of type 0 plus a new battery row with a fresh uuid, and the new table replaces batteries.
 * The step ends by creating indexes for the rebuilt tables.
 */
package com.gallarex.btbattery.dao;

import android.database.Cursor;

import java.util.UUID;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Turns the Peldevik devices table into a generic physical devices table and rebuilds
 * the batteries table on top of it.
 */
class PhysicalDevicesMigration extends DatabaseHolder.MigrationStep {
    private final DatabaseHolder holder;
    PhysicalDevicesMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
        this.holder = holder;
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase db) {
        String sql = "ALTER TABLE `peldevik_devices` RENAME TO `physical_devices`";
        db.execSQL(sql);
        // NOT NULL needs a default for ADD, so '' is a placeholder that the UPDATE below
        // overwrites with the uuid.
        sql = "ALTER TABLE `physical_devices` ADD `address` TEXT NOT NULL DEFAULT ''";
        db.execSQL(sql);
        sql = "ALTER TABLE `physical_devices` ADD `name` TEXT";
        db.execSQL(sql);
        sql = "ALTER TABLE `physical_devices` ADD `type` INTEGER";
        db.execSQL(sql);

        sql = "UPDATE `physical_devices` SET `address` = `uuid`";
        db.execSQL(sql);
        sql = "UPDATE `physical_devices` SET `type` = 1";
        db.execSQL(sql);

        // The unique index must come after address is copied from uuid: with two devices both
        // still holding '', creating it would fail on the duplicate.
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_physical_devices_address` "
                + "ON `physical_devices` (`address`)";
        db.execSQL(sql);

        // SQLite cannot change a foreign key in place, so the table goes through a backup round
        // trip. The backup keeps the same column order, which is what lets both INSERT ... SELECT
        // * statements map the columns by position.
        sql = "CREATE TEMPORARY TABLE `peldevik_controllers_backup` (`uuid` TEXT NOT NULL, "
                + "`peldevik_device_uuid` TEXT NOT NULL, `device_id` INTEGER NOT NULL, "
                + "`friendly_name` TEXT )";
        db.execSQL(sql);
        sql = "INSERT INTO `peldevik_controllers_backup` SELECT * FROM `peldevik_controllers`";
        db.execSQL(sql);
        sql = "DROP TABLE `peldevik_controllers`";
        db.execSQL(sql);
        sql = "CREATE TABLE `peldevik_controllers` (`uuid` TEXT NOT NULL, "
                + "`peldevik_device_uuid` TEXT NOT NULL, `device_id` INTEGER NOT NULL, "
                + "`friendly_name` TEXT, PRIMARY KEY(`uuid`), "
                + "FOREIGN KEY(`peldevik_device_uuid`) "
                    + "REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )";
        db.execSQL(sql);
        sql = "INSERT INTO `peldevik_controllers` SELECT * FROM `peldevik_controllers_backup`";
        db.execSQL(sql);
        sql = "DROP TABLE `peldevik_controllers_backup`";
        db.execSQL(sql);


        // Replacement batteries table referencing physical devices
        sql = "CREATE TABLE `new_batteries` (`uuid` TEXT NOT NULL, "
                + "`device_uuid` TEXT NOT NULL, `friendly_name` TEXT, "
                + "`group_id` TEXT DEFAULT NULL, "
                + "`enable_status_notification` INTEGER NOT NULL DEFAULT 1, "
                + "PRIMARY KEY(`uuid`), "
                + "FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) "
                    + "ON UPDATE CASCADE ON DELETE CASCADE , "
                + "FOREIGN KEY(`group_id`) REFERENCES `groups`(`uuid`) "
                    + "ON UPDATE CASCADE ON DELETE SET NULL )";
        // inserter2 binds by position, so these five columns in this order (uuid, device_uuid,
        // friendly_name, group_id, enable_status_notification) define what each placeholder means.
        db.execSQL(sql);

        // Statements and cursor to copy the old battery rows into the new tables
        String sql1 = "INSERT INTO `physical_devices` VALUES (?, ?, ?, ?)";
        // The positions follow physical_devices' column order: uuid, then the address, name and
        // type added above.
        SupportSQLiteStatement inserter1 = db.compileStatement(sql1);
        String sql2 = "INSERT INTO `new_batteries` VALUES (?, ?, ?, ?, ?)";
        SupportSQLiteStatement inserter2 = db.compileStatement(sql2);
        String query = "SELECT * FROM `batteries`";
        // The old batteries table must still have device_name and the other columns read below.
        // getColumnIndexOrThrow throws if one is missing, which aborts the migration.
        Cursor cursor = db.query(query);

        // Get index of the columns - to be used to retrieve data
        int suuid = cursor.getColumnIndexOrThrow("uuid");
        int sname = cursor.getColumnIndexOrThrow("device_name");
        int sfname = cursor.getColumnIndexOrThrow("friendly_name");
        int sgrpid = cursor.getColumnIndexOrThrow("group_id");
        int senbnotify = cursor.getColumnIndexOrThrow("enable_status_notification");

        while(cursor.moveToNext())
        {
            String uuid = cursor.getString(suuid);
            String name = cursor.getString(sname);
            String fname = cursor.getString(sfname);
            String group_id = cursor.getString(sgrpid);
            int notify = cursor.getInt(senbnotify);

            // There are two statements to be written in to 2 tables
            // Add physical device
            inserter1.bindString(1, uuid);
            // The old battery uuid serves as both uuid and address of its new device. Because the
            // address index is unique, an old battery uuid equal to an existing device address
            // makes this insert fail.
            inserter1.bindString(2, uuid);
            // bindString does not take null, so nullable values go through bindNull.
            if (name != null) {
                inserter1.bindString(3, name);
            } else {
                inserter1.bindNull(3);
            }
            // Devices made from batteries get type 0, while the former Peldevik devices were set
            // to type 1 above.
            inserter1.bindLong(4, 0L);
            inserter1.executeInsert();

            // Add batteries row
            inserter2.bindString(1, UUID.randomUUID().toString());
            // Example: old battery "A" becomes device (A, A, device_name, 0) and battery (random
            // uuid, A, friendly_name, group_id, notify). Only the battery's own uuid changes; the
            // old value lives on as its device's uuid.
            inserter2.bindString(2, uuid);
            if (fname != null) {
                inserter2.bindString(3, fname);
            } else {
                inserter2.bindNull(3);
            }
            if (group_id != null) {
                inserter2.bindString(4, group_id);
            } else {
                inserter2.bindNull(4);
            }
            inserter2.bindLong(5, notify);
            inserter2.executeInsert();
        }
        // Cursor and statements are released only after the loop, since every row reuses the same
        // two compiled statements.
        cursor.close();
        closeStatement(inserter1);
        closeStatement(inserter2);

        // Now the old Battery table is obsolete
        sql = "DROP TABLE `batteries`";
        // The old table is dropped only once every row has been copied, and the rename then gives
        // the new table the name that other code queries.
        db.execSQL(sql);

        // rename this table to batteries
        sql = "ALTER TABLE `new_batteries` RENAME TO `batteries`";
        db.execSQL(sql);


        // Creating indexes of this table
        sql = "CREATE INDEX IF NOT EXISTS `index_batteries_group_id` "
                + "ON `batteries` (`group_id`)";
        // The new batteries table starts without indexes, so both foreign key columns get one
        // here.
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `index_batteries_device_uuid` "
                + "ON `batteries` (`device_uuid`)";
        db.execSQL(sql);

        // The recreated peldevik_controllers table has no indexes until this point.
        sql = "CREATE INDEX IF NOT EXISTS `index_peldevik_controllers_peldevik_device_uuid` "
                + "ON `peldevik_controllers` (`peldevik_device_uuid`)";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `index_peldevik_controller_settings_controller_uuid` "
                + "ON `peldevik_controller_settings` (`controller_uuid`)";
        // Settings indexes on both foreign key columns; IF NOT EXISTS skips any that already
        // exist.
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `index_peldevik_controller_settings_"
                + "configuration_profile_uuid` ON `peldevik_controller_settings` (`configuration_profile_uuid`)";
        db.execSQL(sql);
    }

}
