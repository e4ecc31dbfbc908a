/*
 * Creates the voltmeters table, keyed by a text uuid and tied to one physical_devices row through
 * device_uuid, plus an index on that column.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class CreateVoltmetersMigration
extends DatabaseHolder.MigrationStep {
    CreateVoltmetersMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        // enable_notification defaults to 1, so inserts that omit it enable notifications. With
        // foreign keys enforced, deleting a physical device cascades to its voltmeters.
        supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS `voltmeters` ( `uuid` TEXT NOT NULL, `device_uuid` TEXT NOT NULL, `friendly_name` TEXT, `enable_notification` INTEGER NOT NULL DEFAULT 1, `battery_capacity` INTEGER NOT NULL, `battery_type` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        supportDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_voltmeters_device_uuid` ON `voltmeters` (`device_uuid`)");
    }
}
