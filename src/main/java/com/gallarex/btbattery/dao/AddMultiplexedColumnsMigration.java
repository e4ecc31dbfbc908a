/*
 * Runs a fixed chain of DatabaseHolder.MigrationScripts steps on the given database and adds two
 * columns to multiplexed_devices partway through. The two ALTER statements sit after the per-type
 * migrations and before the hub scripts, so both columns already exist when createHubDevices runs.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class AddMultiplexedColumnsMigration
extends DatabaseHolder.MigrationStep {
    /**
     * MigrationStep is an inner class of DatabaseHolder, so holder.super makes the given holder
     * the enclosing instance of this step.
     */
    AddMultiplexedColumnsMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        DatabaseHolder.MigrationScripts.createNewPhysicalDevices(supportDatabase);
        DatabaseHolder.MigrationScripts.relinkDevices(supportDatabase);
        DatabaseHolder.MigrationScripts.replacePhysicalDevices(supportDatabase);
        DatabaseHolder.MigrationScripts.migrateBatteries(supportDatabase);
        DatabaseHolder.MigrationScripts.migratePeldevikControllers(supportDatabase);
        DatabaseHolder.MigrationScripts.migrateVoltmeters(supportDatabase);
        DatabaseHolder.MigrationScripts.migrateSmartSwitcherControllers(supportDatabase);
        DatabaseHolder.MigrationScripts.migrateZalrevelPirs(supportDatabase);
        // Existing rows get is_silenced 0 and hub_id NULL. Neither ALTER checks for the column
        // first, so each fails if the column is already there.
        supportDatabase.execSQL("ALTER TABLE multiplexed_devices ADD `is_silenced` INTEGER NOT NULL DEFAULT 0");
        supportDatabase.execSQL("ALTER TABLE multiplexed_devices ADD `hub_id` INTEGER DEFAULT NULL");
        DatabaseHolder.MigrationScripts.createHubDevices(supportDatabase);
        DatabaseHolder.MigrationScripts.relinkMultiplexedHubs(supportDatabase);
        DatabaseHolder.MigrationScripts.migrateMultiplexedDevices(supportDatabase);
        DatabaseHolder.MigrationScripts.createRemoteDeviceTables(supportDatabase);
        DatabaseHolder.MigrationScripts.createAvailablePhysicalDevices(supportDatabase);
    }
}
