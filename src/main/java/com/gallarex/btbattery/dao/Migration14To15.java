/*
 * Moves the schema from version 14 to 15 by adding a peldevik_groups table and letting each
 * peldevik controller point at one group through a nullable group_id. The controllers table is
 * rebuilt under a temporary name and filled from the old table. It is then swapped in by drop and
 * rename, re-indexed and checked for foreign key violations before the spec's onPostMigrate runs.
 */
package com.gallarex.btbattery.dao;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration14To15 extends Migration {
  private final AutoMigrationSpec callback;

  public Migration14To15(final AutoMigrationSpec callback) {
    super(14, 15);
    this.callback = callback;
  }

  @Override public void migrate(final SupportSQLiteDatabase connection) {
    // Created first because the rebuilt peldevik_controllers declares a foreign key to it.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `peldevik_groups` (`uuid` TEXT NOT NULL, `name` TEXT, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_groups_workspace_profile_uuid` ON `peldevik_groups` (`workspace_profile_uuid`)");
    // group_id uses ON DELETE SET NULL, so deleting a group leaves its controllers in place but
    // ungrouped.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_peldevik_controllers` (`uuid` TEXT NOT NULL, `peldevik_device_uuid` TEXT NOT NULL, `device_id` INTEGER NOT NULL, `friendly_name` TEXT, `group_id` TEXT DEFAULT NULL, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`peldevik_device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`group_id`) REFERENCES `peldevik_groups`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
    // workspace_profile_uuid exists in the old table at this version and is copied. group_id is
    // omitted, so every existing controller starts ungrouped.
    connection.execSQL("INSERT INTO `_new_peldevik_controllers` (`uuid`,`peldevik_device_uuid`,`device_id`,`friendly_name`,`workspace_profile_uuid`) SELECT `uuid`,`peldevik_device_uuid`,`device_id`,`friendly_name`,`workspace_profile_uuid` FROM `peldevik_controllers`");
    connection.execSQL("DROP TABLE `peldevik_controllers`");
    connection.execSQL("ALTER TABLE `_new_peldevik_controllers` RENAME TO `peldevik_controllers`");
    // Indexes are recreated because the drop removed the old ones. group_id also gets a new index
    // of its own.
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_controllers_group_id` ON `peldevik_controllers` (`group_id`)");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_controllers_peldevik_device_uuid` ON `peldevik_controllers` (`peldevik_device_uuid`)");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_controllers_workspace_profile_uuid` ON `peldevik_controllers` (`workspace_profile_uuid`)");
    DBUtil.foreignKeyCheck(connection, "peldevik_controllers");
    this.callback.onPostMigrate(connection);
  }
}
