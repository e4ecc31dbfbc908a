/*
 * Creates two tables and their indexes. Each smart_switcher_controllers row belongs to a physical
 * device, and each smart_switchers row belongs to a controller and carries an index, an icon and
 * two actions, each with a type and a time.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class SmartSwitcherTablesMigration
extends DatabaseHolder.MigrationStep {
    SmartSwitcherTablesMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS `smart_switcher_controllers` ( `uuid` TEXT NOT NULL, `device_uuid` TEXT NOT NULL, `friendly_name` TEXT, `password` TEXT, `enable_notification` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`uuid`), FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // The cascades chain: with foreign keys enforced, deleting a physical device removes its
        // controllers and, through them, their switchers. New switchers default to enable 0.
        supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS `smart_switchers` ( `uuid` TEXT NOT NULL, `controller_uuid` TEXT NOT NULL, `switcher_index` INTEGER NOT NULL, `enable` INTEGER NOT NULL DEFAULT 0, `friendly_name` TEXT, `icon_type` INTEGER NOT NULL, `action_1_type` INTEGER NOT NULL, `action_1_time` INTEGER NOT NULL, `action_2_type` INTEGER NOT NULL, `action_2_time` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`controller_uuid`) REFERENCES `smart_switcher_controllers`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Each index covers a foreign key column, so lookups and cascades by parent do not need a
        // full table scan.
        supportDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_smart_switcher_controllers_device_uuid` ON `smart_switcher_controllers` (`device_uuid`)");
        supportDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_smart_switchers_controller_uuid` ON `smart_switchers` (`controller_uuid`)");
    }
}
