/*
 * Upgrades the Room schema from version 12 to 13 by adding a workspace_profiles table. It gives
 * batteries, groups, peldevik_controllers, smart_switcher_controllers and voltmeters a nullable
 * workspace_profile_uuid foreign key to that table. Each of those five tables is rebuilt the same
 * way: create a _new_ copy with the new schema, copy the old columns across, drop the old table,
 * rename the copy, recreate its indexes and check its foreign keys. The statements run in one
 * fixed order on the connection Room supplies, and the AutoMigrationSpec passed in runs last
 * through onPostMigrate.
 */
package com.gallarex.btbattery.dao;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration12To13 extends Migration {
  private final AutoMigrationSpec callback;

  public Migration12To13(final AutoMigrationSpec callback) {
    super(12, 13);
    this.callback = callback;
  }

  @Override public void migrate(final SupportSQLiteDatabase connection) {
    // Created first because every rebuilt table below declares a foreign key to it. Its uuid is an
    // autoincrementing integer, so the referencing workspace_profile_uuid columns are INTEGER
    // while the other keys stay TEXT.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `workspace_profiles` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
    // SQLite's ALTER TABLE cannot add a foreign key to an existing table. The table is therefore
    // recreated under a temporary name with the full new definition, including its ON DELETE SET
    // NULL link to workspace_profiles.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_batteries` (`uuid` TEXT NOT NULL, `device_uuid` TEXT NOT NULL, `friendly_name` TEXT, `group_id` TEXT DEFAULT NULL, `enable_status_notification` INTEGER NOT NULL DEFAULT 1, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`group_id`) REFERENCES `groups`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
    // workspace_profile_uuid is left out of the column list, so every copied battery starts with
    // NULL and belongs to no profile.
    connection.execSQL("INSERT INTO `_new_batteries` (`uuid`,`device_uuid`,`friendly_name`,`group_id`,`enable_status_notification`) SELECT `uuid`,`device_uuid`,`friendly_name`,`group_id`,`enable_status_notification` FROM `batteries`");
    // Dropping the old table also drops its indexes, which is why they are recreated after the
    // rename.
    connection.execSQL("DROP TABLE `batteries`");
    connection.execSQL("ALTER TABLE `_new_batteries` RENAME TO `batteries`");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_batteries_group_id` ON `batteries` (`group_id`)");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_batteries_device_uuid` ON `batteries` (`device_uuid`)");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_batteries_workspace_profile_uuid` ON `batteries` (`workspace_profile_uuid`)");
    // Runs after the rename so the check sees the final table name. Room's helper throws if any
    // row violates a foreign key, which aborts the migration.
    DBUtil.foreignKeyCheck(connection, "batteries");
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_groups` (`uuid` TEXT NOT NULL, `name` TEXT, `enable_status_notification` INTEGER NOT NULL DEFAULT 1, `circuit_connection_type` INTEGER NOT NULL DEFAULT 1, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
    // The four existing group columns keep their stored values. The DEFAULT 1 clauses only apply
    // to rows inserted later without those columns.
    connection.execSQL("INSERT INTO `_new_groups` (`uuid`,`name`,`enable_status_notification`,`circuit_connection_type`) SELECT `uuid`,`name`,`enable_status_notification`,`circuit_connection_type` FROM `groups`");
    connection.execSQL("DROP TABLE `groups`");
    connection.execSQL("ALTER TABLE `_new_groups` RENAME TO `groups`");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_groups_workspace_profile_uuid` ON `groups` (`workspace_profile_uuid`)");
    DBUtil.foreignKeyCheck(connection, "groups");
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_peldevik_controllers` (`uuid` TEXT NOT NULL, `peldevik_device_uuid` TEXT NOT NULL, `device_id` INTEGER NOT NULL, `friendly_name` TEXT, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`peldevik_device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
    // Same copy pattern as above. The old peldevik_controllers has no group column, so only four
    // columns move.
    connection.execSQL("INSERT INTO `_new_peldevik_controllers` (`uuid`,`peldevik_device_uuid`,`device_id`,`friendly_name`) SELECT `uuid`,`peldevik_device_uuid`,`device_id`,`friendly_name` FROM `peldevik_controllers`");
    connection.execSQL("DROP TABLE `peldevik_controllers`");
    connection.execSQL("ALTER TABLE `_new_peldevik_controllers` RENAME TO `peldevik_controllers`");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_controllers_peldevik_device_uuid` ON `peldevik_controllers` (`peldevik_device_uuid`)");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_controllers_workspace_profile_uuid` ON `peldevik_controllers` (`workspace_profile_uuid`)");
    DBUtil.foreignKeyCheck(connection, "peldevik_controllers");
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_smart_switcher_controllers` (`uuid` TEXT NOT NULL, `device_uuid` TEXT NOT NULL, `friendly_name` TEXT, `password` TEXT, `enable_notification` INTEGER NOT NULL DEFAULT 1, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
    // The stored password column is carried over unchanged along with the other settings.
    connection.execSQL("INSERT INTO `_new_smart_switcher_controllers` (`uuid`,`device_uuid`,`friendly_name`,`password`,`enable_notification`) SELECT `uuid`,`device_uuid`,`friendly_name`,`password`,`enable_notification` FROM `smart_switcher_controllers`");
    connection.execSQL("DROP TABLE `smart_switcher_controllers`");
    connection.execSQL("ALTER TABLE `_new_smart_switcher_controllers` RENAME TO `smart_switcher_controllers`");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_smart_switcher_controllers_device_uuid` ON `smart_switcher_controllers` (`device_uuid`)");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_smart_switcher_controllers_workspace_profile_uuid` ON `smart_switcher_controllers` (`workspace_profile_uuid`)");
    DBUtil.foreignKeyCheck(connection, "smart_switcher_controllers");
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_voltmeters` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_uuid` TEXT NOT NULL, `friendly_name` TEXT, `enable_notification` INTEGER NOT NULL DEFAULT 1, `battery_capacity` INTEGER NOT NULL, `battery_type` INTEGER NOT NULL, `enable_smart_soc` INTEGER NOT NULL DEFAULT 0, `workspace_profile_uuid` INTEGER DEFAULT NULL, FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
    // Explicit uuid values are inserted into the AUTOINCREMENT key, so existing voltmeter ids are
    // kept rather than renumbered.
    connection.execSQL("INSERT INTO `_new_voltmeters` (`uuid`,`device_uuid`,`friendly_name`,`enable_notification`,`battery_capacity`,`battery_type`,`enable_smart_soc`) SELECT `uuid`,`device_uuid`,`friendly_name`,`enable_notification`,`battery_capacity`,`battery_type`,`enable_smart_soc` FROM `voltmeters`");
    connection.execSQL("DROP TABLE `voltmeters`");
    connection.execSQL("ALTER TABLE `_new_voltmeters` RENAME TO `voltmeters`");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_voltmeters_device_uuid` ON `voltmeters` (`device_uuid`)");
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_voltmeters_workspace_profile_uuid` ON `voltmeters` (`workspace_profile_uuid`)");
    DBUtil.foreignKeyCheck(connection, "voltmeters");
    // Runs only after all five tables pass their foreign key checks, so the spec sees a database
    // already in the version 13 shape.
    this.callback.onPostMigrate(connection);
  }
}
