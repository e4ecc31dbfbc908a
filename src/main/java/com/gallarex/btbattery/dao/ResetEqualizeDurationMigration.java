/*
 * Migration step with a single UPDATE that sets equalize_duration to 0 wherever it lies outside
 * 0..180. Example: 200 or -5 become 0, while 0, 180 and NULL are left as they are.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Resets out-of-range values of the 'equalize duration' controller profile parameter.
 */
class ResetEqualizeDurationMigration extends DatabaseHolder.MigrationStep {
    private final DatabaseHolder holder;
    ResetEqualizeDurationMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
        this.holder = holder;
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase db) {
        String sql = "UPDATE `peldevik_controller_profiles` SET `equalize_duration` = 0 "
                + "WHERE `equalize_duration` IS NOT NULL "
                + "AND (`equalize_duration` < 0 OR `equalize_duration` > 180)";
        db.execSQL(sql);
    }

}
