/*
 * Migration step that finds negative values of parameters 41 and 42 on devices of type 1 or 6,
 * joining parameters through data and remote devices to physical_devices. It rewrites each value
 * by unique_id with a single reused UPDATE statement.
 */
package com.gallarex.btbattery.dao;

import android.database.Cursor;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Re-encodes negative values of two realtime parameters as unsigned 16-bit minute counts,
 * stored back in milliseconds.
 */
class RoundRealtimeParamsMigration extends DatabaseHolder.MigrationStep {
    private final DatabaseHolder holder;
    RoundRealtimeParamsMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
        this.holder = holder;
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase db) {
        // The four arguments fill the placeholders in order: device types 1 and 6, then parameter
        // ids 41 and 42.
        try (Cursor cursor = db.query("SELECT rparams.unique_id, rparams.value FROM realtime_parameters rparams"
                + " INNER JOIN realtime_data rdata ON rdata.id = rparams.data_id"
                + " INNER JOIN remote_devices rdev ON rdev.id = rdata.device_id"
                + " INNER JOIN `physical_devices` pd ON pd.uuid = rdev.physical_id"
                + " WHERE pd.type IN (?, ?) AND rparams.parameter_id IN (?, ?)"
                + " AND rparams.value < 0", new Object[] {1, 6, 41, 42})) {
            long uniqueId;
            long magnitude;
            long hours;
            long minutes;
            SupportSQLiteStatement update = db.compileStatement("UPDATE `realtime_parameters` SET `value` = ? WHERE `unique_id` = ?");
            while (cursor.moveToNext()) {
                uniqueId = cursor.getLong(0);
                magnitude = cursor.getLong(1);
                // Example: -90000 / 60000 truncates toward zero to -1, the mask turns -1 into
                // 65535, and 65535 * 60000 stores 3932100000. The long type keeps that product
                // from overflowing.
                hours = (magnitude / 60000) & 0xFFFF;
                minutes = hours * 60000;
                update.bindLong(1, minutes);
                update.bindLong(2, uniqueId);
                update.executeUpdateDelete();
            }
            // The statement is closed here, while the enclosing try-with-resources closes the
            // cursor.
            closeStatement(update);
        }
    }

}
