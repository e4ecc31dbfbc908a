/*
 * Creates the voltmeter_energy_stats table, where each row holds one timestamped voltage reading
 * for one voltmeter, plus an index on voltmeter_uuid.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class CreateVoltmeterEnergyStatsMigration
extends DatabaseHolder.MigrationStep {
    CreateVoltmeterEnergyStatsMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        // When SQLite foreign key enforcement is on, the cascades carry a change or delete of a
        // voltmeter's uuid over to its stats rows.
        supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS `voltmeter_energy_stats` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voltmeter_uuid` TEXT NOT NUll, `timestamp` INTEGER NOT NULL, `voltage` INTEGER NOT NULL, FOREIGN KEY(`voltmeter_uuid`) REFERENCES `voltmeters`(`uuid`)  ON UPDATE CASCADE ON DELETE CASCADE )");
        supportDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_voltmeter_energy_stats_voltmeter_uuid` ON `voltmeter_energy_stats` (`voltmeter_uuid`)");
    }
}
