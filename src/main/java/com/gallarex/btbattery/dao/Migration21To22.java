/*
 * Registers a Room schema step from version 21 to 22 that changes no tables itself and only hands
 * the open database to the injected spec's onPostMigrate hook.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

class Migration21To22 extends Migration {

    private final AutoMigrationSpec callback;

    public Migration21To22(AutoMigrationSpec callback) {
        super(21, 22);
        this.callback = callback;
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        this.callback.onPostMigrate(db);
    }
}
