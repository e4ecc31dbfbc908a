/*
 * Rewrites every voltmeter's battery_type codes 0 to 3 and battery_capacity codes 1 to 4 into
 * negative codes, using one UPDATE per value.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class BatteryTypeRemapMigration
extends DatabaseHolder.MigrationStep {
    BatteryTypeRemapMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        // Every target value is negative and no WHERE clause matches a negative value, so a row
        // changed by one statement is never caught again by a later one: 0 becomes -1 and stays
        // -1. Values outside these ranges, including capacity 0, are left as they are.
        supportDatabase.execSQL("UPDATE `voltmeters` SET `battery_type` = -1 WHERE `battery_type` = 0");
        supportDatabase.execSQL("UPDATE `voltmeters` SET `battery_type` = -2 WHERE `battery_type` = 1");
        supportDatabase.execSQL("UPDATE `voltmeters` SET `battery_type` = -3 WHERE `battery_type` = 2");
        supportDatabase.execSQL("UPDATE `voltmeters` SET `battery_type` = -4 WHERE `battery_type` = 3");
        supportDatabase.execSQL("UPDATE `voltmeters` SET `battery_capacity` = -1 WHERE `battery_capacity` = 1");
        supportDatabase.execSQL("UPDATE `voltmeters` SET `battery_capacity` = -2 WHERE `battery_capacity` = 2");
        supportDatabase.execSQL("UPDATE `voltmeters` SET `battery_capacity` = -3 WHERE `battery_capacity` = 3");
        supportDatabase.execSQL("UPDATE `voltmeters` SET `battery_capacity` = -4 WHERE `battery_capacity` = 4");
    }
}
