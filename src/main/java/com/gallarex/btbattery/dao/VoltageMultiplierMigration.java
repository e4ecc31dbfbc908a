/*
 * Adds a flags column to physical_devices and a system_voltage_multiplier column to
 * peldevik_controller_settings. It then fills the multiplier from system_voltage_type and divides
 * the stored cutoff and restore voltages by it.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class VoltageMultiplierMigration
extends DatabaseHolder.MigrationStep {
    VoltageMultiplierMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        supportDatabase.execSQL("ALTER TABLE `physical_devices` ADD COLUMN `flags` INTEGER NOT NULL DEFAULT 0");
        supportDatabase.execSQL("ALTER TABLE `peldevik_controller_settings` ADD COLUMN `system_voltage_multiplier` INTEGER NOT NULL DEFAULT 0");
        // Type 2 gets multiplier 2 and types 1 and 0 get 1; any other type keeps the default of 0.
        supportDatabase.execSQL("UPDATE `peldevik_controller_settings` SET `system_voltage_multiplier` = 2 WHERE `system_voltage_type` = 2");
        supportDatabase.execSQL("UPDATE `peldevik_controller_settings` SET `system_voltage_multiplier` = 1 WHERE `system_voltage_type` = 1");
        supportDatabase.execSQL("UPDATE `peldevik_controller_settings` SET `system_voltage_multiplier` = 1 WHERE `system_voltage_type` = 0");
        // The != 0 guard keeps rows with multiplier 0 out of the division. Integer values divide
        // with truncation, so a cutoff of 25 with multiplier 2 becomes 12.
        supportDatabase.execSQL("UPDATE `peldevik_controller_settings` SET `cutoff_voltage` = `cutoff_voltage` / `system_voltage_multiplier`, `restore_voltage` = `restore_voltage` / `system_voltage_multiplier` WHERE `system_voltage_multiplier` != 0");
    }
}
