/*
 * Moves the schema from version 13 to 14 by adding a card_size column to workspace_profiles.
 * Existing rows receive 3, because a NOT NULL column added this way needs a default. The spec's
 * onPostMigrate runs afterwards.
 */
package com.gallarex.btbattery.dao;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration13To14 extends Migration {
  private final AutoMigrationSpec callback;

  public Migration13To14(final AutoMigrationSpec callback) {
    super(13, 14);
    this.callback = callback;
  }

  @Override public void migrate(final SupportSQLiteDatabase connection) {
    connection.execSQL("ALTER TABLE `workspace_profiles` ADD COLUMN `card_size` INTEGER NOT NULL DEFAULT 3");
    this.callback.onPostMigrate(connection);
  }
}
