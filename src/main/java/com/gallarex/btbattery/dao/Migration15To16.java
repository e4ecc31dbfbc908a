/*
 * Moves the schema from version 15 to 16 by adding the zalrevel_pirs table and its two indexes,
 * then running the spec's onPostMigrate.
 */
package com.gallarex.btbattery.dao;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration15To16 extends Migration {
  private final AutoMigrationSpec callback;

  public Migration15To16(final AutoMigrationSpec callback) {
    super(15, 16);
    this.callback = callback;
  }

  @Override public void migrate(final SupportSQLiteDatabase connection) {
    // This is a new table, so no rows are copied. Deleting the physical device removes its rows,
    // while deleting a workspace profile only clears workspace_profile_uuid.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `zalrevel_pirs` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_uuid` TEXT NOT NULL, `friendly_name` TEXT, `is_screen_on` INTEGER NOT NULL, `workspace_profile_uuid` INTEGER DEFAULT NULL, FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_zalrevel_pirs_device_uuid` ON `zalrevel_pirs` (`device_uuid`)");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_zalrevel_pirs_workspace_profile_uuid` ON `zalrevel_pirs` (`workspace_profile_uuid`)");
    this.callback.onPostMigrate(connection);
  }
}
