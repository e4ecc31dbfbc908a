/*
 * Creates the multiplexed_devices table with one unique index and two lookup indexes. IF NOT
 * EXISTS on each statement lets the step run on a database that already has them.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class CreateMultiplexedDevicesMigration
extends DatabaseHolder.MigrationStep {
    CreateMultiplexedDevicesMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS `multiplexed_devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER, `local_id` TEXT, `remote_id` TEXT, `name` TEXT)");
        // Each pair of remote_id and local_id may appear only once. SQLite treats NULLs as
        // distinct here, so rows with a NULL in either column are not blocked.
        supportDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_multiplexed_devices_remote_id_local_id` ON `multiplexed_devices` (`remote_id`, `local_id`)");
        supportDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_multiplexed_devices_type_remote_id` ON `multiplexed_devices` (`type`, `remote_id`)");
        supportDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_multiplexed_devices_type_local_id` ON `multiplexed_devices` (`type`, `local_id`)");
    }
}
