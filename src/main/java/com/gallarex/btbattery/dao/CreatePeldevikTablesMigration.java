/*
 * Migration step that builds the Peldevik schema as a chain: devices own controllers, each
 * controller owns settings rows, and settings may point at one profile. Parent tables are created
 * before their children, except for the profiles table, which the existing comment covers. Once
 * all four tables exist, the step hands the same database to DatabaseHolder.ProfileSeeder to fill
 * in the default profiles.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Creates the tables for Peldevik devices, controllers, controller settings and controller profiles.
 */
class CreatePeldevikTablesMigration extends DatabaseHolder.MigrationStep {
    private final DatabaseHolder holder;
    CreatePeldevikTablesMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
        this.holder = holder;
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase db) {
        // The devices table holds only the uuid key, which controllers reference.
        String sql = "CREATE TABLE IF NOT EXISTS `peldevik_devices` "
                + "(`uuid` TEXT NOT NULL, PRIMARY KEY(`uuid`))";
        db.execSQL(sql);

        // Controllers cascade from their device: deleting a device deletes its controllers, and a
        // changed device uuid is copied into peldevik_device_uuid. friendly_name is the only
        // nullable column here.
        sql = "CREATE TABLE IF NOT EXISTS `peldevik_controllers` ("
                + "`uuid` TEXT NOT NULL, "
                + "`peldevik_device_uuid` TEXT NOT NULL, "
                + "`device_id` INTEGER NOT NULL, "
                + "`friendly_name` TEXT, "
                + "PRIMARY KEY(`uuid`), "
                + "FOREIGN KEY(`peldevik_device_uuid`) REFERENCES `peldevik_devices`(`uuid`) "
                    + "ON UPDATE CASCADE ON DELETE CASCADE )";
        db.execSQL(sql);

        // This references peldevik_controller_profiles, which is created further down. SQLite
        // checks foreign key targets only when rows are written, so this order is accepted.
        // Deleting a profile keeps the settings row and nulls configuration_profile_uuid, which is
        // why that column is nullable.
        sql = "CREATE TABLE IF NOT EXISTS `peldevik_controller_settings` ("
                + "`uuid` TEXT NOT NULL, "
                + "`controller_uuid` TEXT NOT NULL, "
                + "`cutoff_voltage` INTEGER NOT NULL, "
                + "`restore_voltage` INTEGER NOT NULL, "
                + "`load_port_control_type` INTEGER NOT NULL, "
                + "`last_time_sync_timestamp` INTEGER NOT NULL, "
                + "`configuration_profile_uuid` TEXT, "
                + "`system_voltage_type` INTEGER NOT NULL, "
                + "`battery_total_capacity` INTEGER NOT NULL, "
                + "PRIMARY KEY(`uuid`), "
                + "FOREIGN KEY(`controller_uuid`) REFERENCES `peldevik_controllers`(`uuid`) "
                    + "ON UPDATE CASCADE ON DELETE CASCADE , "
                + "FOREIGN KEY(`configuration_profile_uuid`) "
                    + "REFERENCES `peldevik_controller_profiles`(`uuid`) "
                    + "ON UPDATE CASCADE ON DELETE SET NULL )";
        // Through the cascading key on controller_uuid, deleting a controller also deletes its
        // settings rows.
        db.execSQL(sql);

        // Every column is NOT NULL except li_min_temp_charge_cutoff_voltage, which is REAL, and
        // equalize_duration, which is INTEGER. Both of these default to NULL, so an insert has to
        // supply all the other columns.
        sql = "CREATE TABLE IF NOT EXISTS `peldevik_controller_profiles` "
                + "(`uuid` TEXT NOT NULL, "
                + "`name` TEXT NOT NULL, "
                + "`charge_compensation_inclination_voltage` INTEGER NOT NULL, "
                + "`max_limit_charge_compensation_voltage` INTEGER NOT NULL, "
                + "`min_limit_charge_compensation_voltage` INTEGER NOT NULL, "
                + "`li_min_temp_charge_cutoff_voltage` REAL DEFAULT NULL, "
                + "`over_voltage_cutoff` INTEGER NOT NULL, "
                + "`over_voltage_cutoff_charge_restart_voltage` INTEGER NOT NULL, "
                + "`under_volt_warning_indicator_reset` INTEGER NOT NULL, "
                + "`under_volt_warning_indicator_on` INTEGER NOT NULL, "
                + "`equalize_desulphation_voltage` INTEGER NOT NULL, "
                + "`boost_charge_voltage` INTEGER NOT NULL, "
                + "`float_charge_voltage` INTEGER NOT NULL, "
                + "`boost_charge_restart_voltage` INTEGER NOT NULL, "
                + "`equalize_duration` INTEGER DEFAULT NULL, "
                + "`boost_duration_time` INTEGER NOT NULL, "
                + "PRIMARY KEY(`uuid`))";
        db.execSQL(sql);

        // The seeder runs last, after all four tables exist, so anything it writes finds its
        // tables and foreign key targets already in place.
        DatabaseHolder.ProfileSeeder.seedDefaultProfiles(db);
    }

}
