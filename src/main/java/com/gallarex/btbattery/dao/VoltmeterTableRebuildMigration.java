/*
 * Shrinks and reshapes the voltmeter data in two stages run by applyMigration. First, stats rows
 * older than a cutoff are collapsed into one averaged row per voltmeter and clock hour, read in
 * pages of 1000 groups, with progress reported through the two counters. Then voltmeters is copied
 * into a table with integer autoincrement ids and the stats rows are repointed to the new ids.
 * Finally both tables are swapped in by drop and rename, and their indexes are recreated.
 */
package com.gallarex.btbattery.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import timber.log.Timber;

class VoltmeterTableRebuildMigration
extends DatabaseHolder.MigrationStep {
    /**
     * Counts the records covered so far, including single-record groups that were left alone, so
     * it can reach totalCount.
     */
    private int processedCount = 0;
    /**
     * Holds the number of stats rows older than the cutoff, read once before reduction starts and
     * passed to reportProgress as the total.
     */
    private int totalCount = 0;

    VoltmeterTableRebuildMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    // Replaces the text voltmeter ids with autoincrement ids and remaps the energy stats to them.
    private void rebuildVoltmeterTables(SupportSQLiteDatabase supportDatabase) {
        supportDatabase.execSQL("CREATE TABLE `new_voltmeters` ( `uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_uuid` TEXT NOT NULL, `friendly_name` TEXT, `enable_notification` INTEGER NOT NULL DEFAULT 1, `battery_capacity` INTEGER NOT NULL, `battery_type` INTEGER NOT NULL, `enable_smart_soc` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // uuid is left out of the column list, so each copied voltmeter gets a fresh integer id.
        supportDatabase.execSQL("INSERT INTO `new_voltmeters`( `device_uuid`, `friendly_name`, `enable_notification`, `battery_capacity`, `battery_type`, `enable_smart_soc`) SELECT  `device_uuid`, `friendly_name`, `enable_notification`, `battery_capacity`, `battery_type`, `enable_smart_soc` FROM `voltmeters`");
        // Old and new rows are paired by device_uuid, the only column that links them once their
        // ids differ.
        Cursor cursor = supportDatabase.query("SELECT n.`uuid`, o.`uuid` FROM `new_voltmeters` n INNER JOIN `voltmeters` o ON o.`device_uuid` = n.`device_uuid`");
        try {
            // The new integer id goes into the stats table's voltmeter_uuid column, which is still
            // TEXT, so SQLite stores it as text. The later copy into the rebuilt table turns it
            // back into an integer through column affinity.
            SupportSQLiteStatement statement = supportDatabase.compileStatement("UPDATE `voltmeter_energy_stats` SET `voltmeter_uuid` = ? WHERE `voltmeter_uuid` = ?");
            while (cursor.moveToNext()) {
                long newUuid = cursor.getLong(0);
                String oldUuid = cursor.getString(1);
                statement.bindLong(1, newUuid);
                statement.bindString(2, oldUuid);
                statement.executeUpdateDelete();
            }
            closeStatement(statement);
        }
        catch (Throwable throwable) {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Throwable suppressed) {
                    throwable.addSuppressed(suppressed);
                }
            }
            throw throwable;
        }
        cursor.close();
        // Dropping the old table also drops its index, which frees the index name for the CREATE
        // INDEX after the rename.
        supportDatabase.execSQL("DROP TABLE `voltmeters`");
        supportDatabase.execSQL("ALTER TABLE `new_voltmeters` RENAME TO `voltmeters`");
        supportDatabase.execSQL("CREATE INDEX `index_voltmeters_device_uuid` ON `voltmeters` (`device_uuid`)");
        // The stats table is rebuilt as well, so that voltmeter_uuid becomes INTEGER and its
        // foreign key points at the renamed voltmeters table.
        supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS `new_voltmeter_energy_stats` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voltmeter_uuid` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `voltage` INTEGER NOT NULL, FOREIGN KEY(`voltmeter_uuid`) REFERENCES `voltmeters`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // SELECT * relies on both tables listing id, voltmeter_uuid, timestamp and voltage in the
        // same order. Ids are copied unchanged.
        supportDatabase.execSQL("INSERT INTO `new_voltmeter_energy_stats` SELECT * FROM `voltmeter_energy_stats`");
        supportDatabase.execSQL("DROP TABLE `voltmeter_energy_stats`");
        supportDatabase.execSQL("ALTER TABLE `new_voltmeter_energy_stats` RENAME TO `voltmeter_energy_stats`");
        supportDatabase.execSQL("CREATE INDEX `index_voltmeter_energy_stats_voltmeter_uuid` ON `voltmeter_energy_stats` (`voltmeter_uuid`)");
    }

    // Merges the stats older than 12 hours into one averaged record per voltmeter and hour.
    private void reduceEnergyStats(SupportSQLiteDatabase supportDatabase) {
        // The cutoff is the start of the current local hour minus 12 hours, in epoch milliseconds.
        // At 15:42 it is 03:00 the same day, so readings from the last 12 to 13 hours are kept.
        long cutoffTime = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0).minusHours(12L).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Timber.tag("database").d("Reading count of stat items to process...");
        // The count only feeds progress reporting. COUNT always returns exactly one row, so the
        // result of moveToNext is not checked.
        Cursor countCursor = supportDatabase.query("SELECT COUNT(`id`) FROM `voltmeter_energy_stats` WHERE `timestamp` < ?", new Object[]{cutoffTime});
        int count;
        try {
            countCursor.moveToNext();
            count = countCursor.getInt(0);
        }
        catch (Throwable throwable) {
            if (countCursor != null) {
                try {
                    countCursor.close();
                }
                catch (Throwable suppressed) {
                    throwable.addSuppressed(suppressed);
                }
            }
            throw throwable;
        }
        countCursor.close();
        Timber.tag("database").d("Read count of stat items to process: %d", count);
        this.totalCount = count;
        // Compiled once, rebound for each reduced group, and closed after the paging loop.
        SupportSQLiteStatement insertStatement = supportDatabase.compileStatement("INSERT OR ABORT INTO `voltmeter_energy_stats` (`voltmeter_uuid`,`timestamp`,`voltage`) VALUES (?,?,?)");
        int offset = 0;
        Cursor cursor;
        while (true) {
            // timestamp / 3600000 is the epoch hour, so each group is one voltmeter in one hour.
            // MIN and MAX of id give the range the delete uses, and groups come oldest first by
            // their last timestamp.
            cursor = supportDatabase.query("SELECT  `voltmeter_uuid`, MAX(timestamp) AS `end_timestamp`, MIN(id) AS `start_id`, MAX(id) AS `end_id`, AVG(voltage) AS `average_voltage`, COUNT(id) AS `records_count` FROM `voltmeter_energy_stats` WHERE `timestamp` < ? GROUP BY `voltmeter_uuid`, `timestamp` / 3600000 ORDER BY `end_timestamp` LIMIT ? OFFSET ?", new Object[]{cutoffTime, 1000, offset});
            try {
                if (cursor.getCount() == 0) {
                    break;
                }
                Timber.tag("database").d("Groups to reduce %d at offset %d", cursor.getCount(), offset);
                int uuidColumn = cursor.getColumnIndexOrThrow("voltmeter_uuid");
                int endTimestampColumn = cursor.getColumnIndexOrThrow("end_timestamp");
                int startIdColumn = cursor.getColumnIndexOrThrow("start_id");
                int endIdColumn = cursor.getColumnIndexOrThrow("end_id");
                int averageVoltageColumn = cursor.getColumnIndexOrThrow("average_voltage");
                int recordsCountColumn = cursor.getColumnIndexOrThrow("records_count");
                while (cursor.moveToNext()) {
                    String voltmeterUuid = cursor.getString(uuidColumn);
                    long endTimestamp = cursor.getLong(endTimestampColumn);
                    long startId = cursor.getLong(startIdColumn);
                    long endId = cursor.getLong(endIdColumn);
                    // AVG yields a real number that is read as an int, so voltages 1200 and 1201
                    // average to 1200.
                    int averageVoltage = cursor.getInt(averageVoltageColumn);
                    int recordsCount = cursor.getInt(recordsCountColumn);
                    this.processedCount += recordsCount;
                    // A group of one row is already reduced, so it is skipped but still counted
                    // toward progress.
                    if (recordsCount < 2) {
                        Timber.tag("database").d("No need to reduce group: %s", Instant.ofEpochMilli(endTimestamp));
                        this.reportProgress(this.processedCount, this.totalCount);
                        continue;
                    }
                    Timber.tag("database").d("Start reducing group: %s", Instant.ofEpochMilli(endTimestamp));
                    // Rows are removed by id range within the voltmeter and its epoch hour, before
                    // the cutoff. The averaged row is written only when the removed count equals
                    // the group size.
                    long deletedCount = supportDatabase.delete("`voltmeter_energy_stats`", "`voltmeter_uuid` = ? AND `id` BETWEEN ? AND ? AND `timestamp` < ? AND `timestamp` / 3600000 = ?", new Object[]{voltmeterUuid, startId, endId, cutoffTime, endTimestamp / 3600000L});
                    // On a mismatch only the error is logged, and no averaged row is inserted for
                    // that group.
                    if (deletedCount != (long)recordsCount) {
                        Timber.tag("database").e("Count mismatch: %d != %d", deletedCount, recordsCount);
                        this.reportProgress(this.processedCount, this.totalCount);
                    } else {
                        insertStatement.bindString(1, voltmeterUuid);
                        // The averaged row takes the group's last timestamp, so it stays in the
                        // same hour and before the cutoff.
                        insertStatement.bindLong(2, endTimestamp);
                        insertStatement.bindLong(3, (long)averageVoltage);
                        insertStatement.executeInsert();
                        Timber.tag("database").d("Successfully reduced group: %s", Instant.ofEpochMilli(endTimestamp));
                        this.reportProgress(this.processedCount, this.totalCount);
                    }
                }
                // The offset moves forward by one page, and a page shorter than 1000 groups is the
                // last one.
                offset += 1000;
                if (cursor.getCount() < 1000) {
                    break;
                }
            }
            catch (Throwable throwable) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    }
                    catch (Throwable suppressed) {
                        throwable.addSuppressed(suppressed);
                    }
                }
                throw throwable;
            }
            cursor.close();
        }
        // Both breaks leave the loop before the per-page close, so the cursor they leave open is
        // closed here.
        cursor.close();
        closeStatement(insertStatement);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        // Reduction runs first, while voltmeter_uuid still holds the text ids that its insert
        // binds with bindString. The rebuild then copies the smaller stats table.
        this.reduceEnergyStats(supportDatabase);
        Timber.tag("database").d("Finished reducing groups, total processed: %d", this.processedCount);
        this.rebuildVoltmeterTables(supportDatabase);
    }
}
