/*
 * Adds the enable_smart_soc flag to voltmeters, and existing rows read 0. Because ADD has no
 * existence check, the step fails if the column is already there.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class VoltmeterSmartSocMigration
extends DatabaseHolder.MigrationStep {
    VoltmeterSmartSocMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        supportDatabase.execSQL("ALTER TABLE `voltmeters` ADD `enable_smart_soc` INTEGER NOT NULL DEFAULT 0");
    }
}
