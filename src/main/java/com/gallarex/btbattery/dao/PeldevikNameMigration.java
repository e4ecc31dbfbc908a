/*
 * Fills empty or NULL names in physical_devices from each device's address with a single UPDATE;
 * rows that already have a name are never touched.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class PeldevikNameMigration
extends DatabaseHolder.MigrationStep {
    PeldevikNameMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    /**
     * substr with a negative start counts from the end of the string, so on a 17-character address
     * -5 starts at character 13 and -2 at character 16.
     */
    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        // Only unnamed type 6 devices with a 17-character address are renamed. "AA:BB:CC:DD:EE:FF"
        // gives "PeldevikB-EEFF".
        supportDatabase.execSQL("UPDATE `physical_devices` SET `name` = 'PeldevikB-' || substr(`address`, -5, 2) || substr(`address`, -2, 2) WHERE (`name` = '' OR `name` IS NULL) AND `type` = 6 AND length(`address`) = 17");
    }
}
