/*
 * Registers a Room schema step from version 19 to 20 that changes no tables itself and only hands
 * the open database to the injected spec's onPostMigrate hook.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

class Migration19To20 extends Migration {

    private final AutoMigrationSpec callback;

    public Migration19To20(AutoMigrationSpec callback) {
        super(19, 20);
        this.callback = callback;
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        this.callback.onPostMigrate(db);
    }
}
