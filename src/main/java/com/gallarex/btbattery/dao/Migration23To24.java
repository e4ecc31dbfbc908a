/*
 * Defines the Room schema step from version 23 to 24, which alters two existing tables, creates
 * one new table with its indexes, and then runs the injected spec's onPostMigrate hook on the same
 * database.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

class Migration23To24 extends Migration {

    private final AutoMigrationSpec callback;

    public Migration23To24(AutoMigrationSpec callback) {
        super(23, 24);
        this.callback = callback;
    }

    /**
     * Adds new columns to the controller profile and smart switcher tables.
     * Creates a new boost settings table.
     *
     * @param db instance of a database connection
     */
    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // SQLite needs a default when a NOT NULL column is added to a table that may already hold
        // rows, so each new column gets DEFAULT 0 and existing rows read 0.
        db.execSQL(
            "ALTER TABLE `peldevik_controller_profiles` ADD COLUMN `slim_equalizing_charge_interval` INTEGER NOT NULL DEFAULT 0");
        db.execSQL(
            "ALTER TABLE `peldevik_controller_profiles` ADD COLUMN `boost_equalizing_charge_interval` INTEGER NOT NULL DEFAULT 0");

        db.execSQL(
            "ALTER TABLE `smart_switcher_controllers` ADD COLUMN `confirm_triggering` INTEGER NOT NULL DEFAULT 0");

        // Deleting a controller also deletes its boost settings, while deleting a profile only
        // clears configuration_profile_uuid, which is why that column is the one left nullable; IF
        // NOT EXISTS keeps the statement from failing when the table is already present.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `peldevik_boost_settings` (`uuid` TEXT NOT NULL, `controller_uuid` TEXT NOT NULL, `configuration_profile_uuid` TEXT, `system_voltage_type` INTEGER NOT NULL, `system_voltage_multiplier` INTEGER NOT NULL DEFAULT 0, `controller_type` INTEGER NOT NULL, `alarm_voltage` INTEGER NOT NULL, `light_control_delay` INTEGER NOT NULL, `light_control_voltage` INTEGER NOT NULL, `load_working_mode` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`controller_uuid`) " +
                "REFERENCES `peldevik_controllers`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE " +
                ", " +
                "FOREIGN KEY(`configuration_profile_uuid`) " +
                "REFERENCES `peldevik_controller_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL " +
                ")");

        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_peldevik_boost_settings_controller_uuid` ON `peldevik_boost_settings` (`controller_uuid`)");
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_peldevik_boost_settings_configuration_profile_uuid` ON `peldevik_boost_settings` (`configuration_profile_uuid`)");

        // The hook runs last, so it sees the schema with every change above already applied.
        this.callback.onPostMigrate(db);
    }
}
