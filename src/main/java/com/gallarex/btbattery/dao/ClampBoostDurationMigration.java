/*
 * Clamps each profile's boost_duration_time into the range 10 to 180: 5 becomes 10, 200 becomes
 * 180, and 90 stays.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class ClampBoostDurationMigration
extends DatabaseHolder.MigrationStep {
    ClampBoostDurationMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        // NULL values fail both comparisons and are left unchanged.
        supportDatabase.execSQL("UPDATE `peldevik_controller_profiles` SET `boost_duration_time` = 10 WHERE `boost_duration_time` < 10");
        supportDatabase.execSQL("UPDATE `peldevik_controller_profiles` SET `boost_duration_time` = 180 WHERE `boost_duration_time` > 180");
    }
}
