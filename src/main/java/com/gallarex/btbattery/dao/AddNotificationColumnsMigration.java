/*
 * Migration step that adds three integer columns, each NOT NULL with default 1, so every existing
 * battery and group row reads 1 at once; the super call goes through the DatabaseHolder instance
 * because MigrationStep is an inner class.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adds the status notification and circuit connection type columns.
 */
class AddNotificationColumnsMigration extends DatabaseHolder.MigrationStep {
    private final DatabaseHolder holder;
    AddNotificationColumnsMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
        this.holder = holder;
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE batteries ADD `enable_status_notification` INTEGER NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE groups ADD `enable_status_notification` INTEGER NOT NULL DEFAULT 1");
        // One statement per column, because SQLite's ALTER TABLE adds a single column at a time,
        // and a NOT NULL column can only be added with a non-null default.
        db.execSQL("ALTER TABLE groups ADD `circuit_connection_type` INTEGER NOT NULL DEFAULT 1");
    }

}
