/*
 * Rewrites negative energy values for physical devices of type 1 or 6 in two passes: first the
 * consumed and generated totals in peldevik_energy_snapshots, then the negative readings with
 * parameter ids 13 to 20 in realtime_parameters. Each pass reads the affected rows through a
 * cursor and rewrites them with one compiled UPDATE that is rebound for each row. The snapshot
 * cursor is closed before the second query opens.
 */
package com.gallarex.btbattery.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class NegativeEnergyFixMigration
extends DatabaseHolder.MigrationStep {
    NegativeEnergyFixMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    // Negative energy values are re-read as unsigned 16-bit counts of tens.
    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        // A row is picked by the type of its controller's physical device, and only when at least
        // one of its two energy columns is negative.
        Cursor snapshotCursor = supportDatabase.query("SELECT mc.`uuid`, mes.`consumed_energy`, mes.`generated_energy` FROM `peldevik_controllers` mc INNER JOIN `physical_devices` pd ON pd.`uuid` = mc.`peldevik_device_uuid` INNER JOIN `peldevik_energy_snapshots` mes ON mc.`uuid` = mes.`controller_uuid` WHERE pd.`type` IN (?, ?) AND (mes.`consumed_energy` < 0 OR mes.`generated_energy` < 0)", new Object[]{1, 6});
        try {
            SupportSQLiteStatement statement = supportDatabase.compileStatement("UPDATE `peldevik_energy_snapshots` SET `consumed_energy` = ?, `generated_energy` = ? WHERE `controller_uuid` = ?");
            while (snapshotCursor.moveToNext()) {
                String controllerUuid = snapshotCursor.getString(0);
                long consumedEnergy = snapshotCursor.getLong(1);
                long generatedEnergy = snapshotCursor.getLong(2);
                // Java division truncates toward zero before the mask is applied: -100 / 10 is
                // -10, which masks to 65526 and is written back as 655260. A column that was not
                // negative is rewritten too, rounded down to a multiple of ten, so 123 becomes
                // 120.
                long consumedTens = consumedEnergy / 10L & 0xFFFFL;
                long fixedGeneratedEnergy = (generatedEnergy / 10L & 0xFFFFL) * 10L;
                statement.bindLong(1, consumedTens * 10L);
                statement.bindLong(2, fixedGeneratedEnergy);
                statement.bindString(3, controllerUuid);
                statement.executeUpdateDelete();
            }
        }
        catch (Throwable throwable) {
            // This mirrors try-with-resources. On failure the cursor is closed, any close error is
            // attached as suppressed, and the original error is rethrown; on success the cursor is
            // closed after the loop.
            if (snapshotCursor != null) {
                try {
                    snapshotCursor.close();
                }
                catch (Throwable suppressed) {
                    throwable.addSuppressed(suppressed);
                }
            }
            throw throwable;
        }
        snapshotCursor.close();
        // This pass reaches the device type through realtime_data and remote_devices instead of
        // through a controller.
        Cursor parameterCursor = supportDatabase.query("SELECT rparams.unique_id, rparams.value FROM realtime_parameters rparams INNER JOIN realtime_data rdata ON rdata.id = rparams.data_id INNER JOIN remote_devices rdev ON rdev.id = rdata.device_id INNER JOIN `physical_devices` pd ON pd.uuid = rdev.physical_id WHERE pd.type IN (?, ?) AND rparams.parameter_id IN (?, ?, ?, ?, ?, ?, ?, ?) AND rparams.value < 0", new Object[]{1, 6, 13, 14, 15, 16, 17, 18, 19, 20});
        try {
            SupportSQLiteStatement statement = supportDatabase.compileStatement("UPDATE `realtime_parameters` SET `value` = ? WHERE `unique_id` = ?");
            while (parameterCursor.moveToNext()) {
                long uniqueId = parameterCursor.getLong(0);
                // Same repair as for the snapshots: -50 becomes -5, masks to 65531, and is stored
                // as 655310.
                statement.bindLong(1, (parameterCursor.getLong(1) / 10L & 0xFFFFL) * 10L);
                statement.bindLong(2, uniqueId);
                statement.executeUpdateDelete();
            }
        }
        catch (Throwable throwable) {
            if (parameterCursor != null) {
                try {
                    parameterCursor.close();
                }
                catch (Throwable suppressed) {
                    throwable.addSuppressed(suppressed);
                }
            }
            throw throwable;
        }
        parameterCursor.close();
    }
}
