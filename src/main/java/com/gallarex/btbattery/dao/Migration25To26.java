package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

class Migration25To26 extends Migration {

    private final AutoMigrationSpec callback;

    public Migration25To26(AutoMigrationSpec callback) {
        super(25, 26);
        this.callback = callback;
    }

    /**
     * Creates a new amperage statistics table with its index.
     *
     * @param db instance of a database connection
     */
    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // Stats rows are deleted with their controller. peldevik_id may be NULL, and such rows
        // belong to no controller.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `peldevik_amperage_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `peldevik_id` TEXT, `timestamp` INTEGER NOT NULL, " +
                "`amperage` INTEGER NOT NULL, " +
                "FOREIGN KEY(`peldevik_id`) REFERENCES `peldevik_controllers`(`uuid`) " +
                "ON UPDATE CASCADE ON DELETE CASCADE )");

        // Indexes the foreign key so cascading deletes and per-controller queries avoid full
        // scans.
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_peldevik_amperage_stats_peldevik_id` ON `peldevik_amperage_stats` (`peldevik_id`)");

        this.callback.onPostMigrate(db);
    }
}
