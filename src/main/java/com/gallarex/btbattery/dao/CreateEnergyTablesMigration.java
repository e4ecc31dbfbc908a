/*
 * Migration step that creates two energy tables, each tied to peldevik_controllers through
 * controller_uuid and indexed on that column, and then adds two timer columns to the controller
 * settings. Both foreign keys cascade, so deleting a controller deletes its snapshots and stats,
 * and a change of its uuid is carried into them. The table and index creation uses IF NOT EXISTS,
 * so those statements do nothing when the object is already there; the ALTER statements have no
 * such guard.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adds the energy snapshot and energy stats tables and the load port timer settings.
 */
class CreateEnergyTablesMigration extends DatabaseHolder.MigrationStep {
    private final DatabaseHolder holder;
    CreateEnergyTablesMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
        this.holder = holder;
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase db) {
        String table = "peldevik_energy_snapshots";
        String sql = "CREATE TABLE IF NOT EXISTS `" + table + "` (`id` INTEGER PRIMARY KEY "
                + "AUTOINCREMENT NOT NULL, `controller_uuid` TEXT NOT NULL, "
                + "`timestamp` INTEGER NOT NULL, `consumed_energy` INTEGER NOT NULL, "
                + "`generated_energy` INTEGER NOT NULL, FOREIGN KEY(`controller_uuid`) "
                + "REFERENCES `peldevik_controllers`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )";
        // The peldevik_controllers table must already exist, since both new tables point their
        // foreign key at its uuid column.
        db.execSQL(sql);
        // This index is UNIQUE, so the snapshots table holds at most one row per controller, and
        // inserting a second row with the same controller_uuid breaks the constraint.
        String index = "index_peldevik_energy_snapshots_controller_uuid";
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS `" + index + "` "
                + "ON `" + table + "` (`controller_uuid`)";
        db.execSQL(sql);

        table = "peldevik_energy_stats";
        sql = "CREATE TABLE IF NOT EXISTS `" + table + "` (`id` INTEGER PRIMARY KEY "
                + "AUTOINCREMENT NOT NULL, `controller_uuid` TEXT NOT NULL, "
                + "`begin_timestamp` INTEGER NOT NULL, `end_timestamp` INTEGER NOT NULL, "
                + "`consumed_energy` INTEGER NOT NULL, `generated_energy` INTEGER NOT NULL, "
                + "FOREIGN KEY(`controller_uuid`) REFERENCES `peldevik_controllers`(`uuid`) "
                + "ON UPDATE CASCADE ON DELETE CASCADE )";
        db.execSQL(sql);
        // Unlike the snapshot index, this one is not unique, so a controller can have any number
        // of stats rows, one for each begin/end timestamp range.
        index = "index_peldevik_energy_stats_controller_uuid";
        sql = "CREATE INDEX IF NOT EXISTS `" + index + "` "
                + "ON `" + table + "` (`controller_uuid`)";
        db.execSQL(sql);

        table = "peldevik_controller_settings";
        // NOT NULL needs a default for ADD, so every existing settings row starts with timer_on
        // and timer_off set to 0.
        sql = "ALTER TABLE `" + table + "` ADD `timer_on` INTEGER NOT NULL DEFAULT 0";
        db.execSQL(sql);
        sql = "ALTER TABLE `" + table + "` ADD `timer_off` INTEGER NOT NULL DEFAULT 0";
        db.execSQL(sql);

    }

}
