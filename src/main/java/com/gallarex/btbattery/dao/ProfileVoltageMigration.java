/*
 * Migration step that extends the controller profiles with two low-voltage columns and rewrites
 * values of built-in profiles, each matched by a fixed uuid. An UPDATE that matches no row changes
 * nothing and raises no error, so profiles missing from the table are simply skipped. Order
 * matters in two places. The table rebuild must come before gel's equalize_desulphation_voltage is
 * set to NULL. The derived low voltages must come before the fixed per-profile values, which
 * overwrite them.
 */
package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adds the low voltage reconnect/disconnect columns to the controller profiles and
 * updates the values of the built-in profiles.
 */
class ProfileVoltageMigration extends DatabaseHolder.MigrationStep {
    private final DatabaseHolder holder;
    ProfileVoltageMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
        this.holder = holder;
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase db) {
        String table = "peldevik_controller_profiles";
        // NOT NULL needs a default for ADD, so both columns start at 0 until the derived values
        // are written further down.
        String sql = "ALTER TABLE `" + table + "` ADD `low_voltage_reconnect` "
                + "INTEGER NOT NULL DEFAULT 0";
        db.execSQL(sql);
        sql = "ALTER TABLE `" + table + "` ADD `low_voltage_disconnect` "
                + "INTEGER NOT NULL DEFAULT 0";
        db.execSQL(sql);

        // In SQLite, a double-quoted token that names no column is read as a string literal, which
        // is what makes these uuid and name comparisons work.
        sql = "UPDATE `" + table + "` SET `name` = \"GEL (conservative)\" "
                + "WHERE `uuid` = \"profile-id-gel(cons)\"";
        db.execSQL(sql);
        sql = "UPDATE `" + table + "` SET `name` = \"Smart Lithium (conservative)\" "
                + "WHERE `uuid` = \"profile-id-smartli(cons)\"";
        db.execSQL(sql);

        // `column` is reassigned before each group of updates, so each statement uses whatever
        // name was set last.
        String column = "equalize_duration";
        sql = "UPDATE `" + table + "` SET `" + column + "` = 0 WHERE `uuid` = "
                + "\"profile-id-gel(cons)\"";
        db.execSQL(sql);
        sql = "UPDATE `" + table + "` SET `" + column + "` = 0 WHERE `uuid` = "
                + "\"profile-id-agm\"";
        db.execSQL(sql);
        // This column is REAL, so the value is stored with its fraction.
        sql = "UPDATE `" + table + "` SET `li_min_temp_charge_cutoff_voltage` = 258.15 "
                + "WHERE `uuid` = \"profile-id-smartli(cons)\"";
        db.execSQL(sql);

        sql = "UPDATE `" + table + "` SET `" + column + "` = 0 WHERE `uuid` = "
                + "\"profile-id-smartli(cons)\"";
        db.execSQL(sql);
        column = "boost_duration_time";
        sql = "UPDATE `" + table + "` SET `" + column + "` = 30 WHERE `uuid` = "
                + "\"profile-id-smartli(cons)\"";
        db.execSQL(sql);

        // All of the following updates, through boost_duration_time, apply to the smartli(max)
        // profile only.
        sql = "UPDATE `" + table + "` SET `li_min_temp_charge_cutoff_voltage` = 253.15 "
                + "WHERE `uuid` = \"profile-id-smartli(max)\"";
        db.execSQL(sql);
        column = "equalize_desulphation_voltage";
        sql = "UPDATE `" + table + "` SET `" + column + "` = 14400 WHERE `uuid` = "
                + "\"profile-id-smartli(max)\"";
        db.execSQL(sql);
        column = "boost_charge_voltage";
        sql = "UPDATE `" + table + "` SET `" + column + "` = 14400 WHERE `uuid` = "
                + "\"profile-id-smartli(max)\"";
        db.execSQL(sql);
        column = "equalize_duration";
        sql = "UPDATE `" + table + "` SET `" + column + "` = 0 WHERE `uuid` = "
                + "\"profile-id-smartli(max)\"";
        db.execSQL(sql);
        column = "boost_duration_time";
        sql = "UPDATE `" + table + "` SET `" + column + "` = 90 WHERE `uuid` = "
                + "\"profile-id-smartli(max)\"";
        db.execSQL(sql);

        column = "equalize_duration";
        sql = "UPDATE `" + table + "` SET `" + column + "` = 0 WHERE `uuid` = "
                + "\"profile-id-lifepo4\"";
        db.execSQL(sql);

        // Rebuild the table so that `equalize_desulphation_voltage` becomes nullable
        String table2 = "peldevik_controller_profiles_temp";
        // The column order must match the old table with the two new columns at the end (18 in
        // all), because the INSERT below copies by position with SELECT *.
        sql = "CREATE TABLE IF NOT EXISTS `" + table2 + "` "
                + "(`uuid` TEXT NOT NULL, "
                + "`name` TEXT NOT NULL, "
                + "`charge_compensation_inclination_voltage` INTEGER NOT NULL, "
                + "`max_limit_charge_compensation_voltage` INTEGER NOT NULL, "
                + "`min_limit_charge_compensation_voltage` INTEGER NOT NULL, "
                + "`li_min_temp_charge_cutoff_voltage` REAL DEFAULT NULL, "
                + "`over_voltage_cutoff` INTEGER NOT NULL, "
                + "`over_voltage_cutoff_charge_restart_voltage` INTEGER NOT NULL, "
                + "`under_volt_warning_indicator_reset` INTEGER NOT NULL, "
                + "`under_volt_warning_indicator_on` INTEGER NOT NULL, "
                + "`equalize_desulphation_voltage` INTEGER DEFAULT NULL, "
                + "`boost_charge_voltage` INTEGER NOT NULL, "
                + "`float_charge_voltage` INTEGER NOT NULL, "
                + "`boost_charge_restart_voltage` INTEGER NOT NULL, "
                + "`equalize_duration` INTEGER DEFAULT NULL, "
                + "`boost_duration_time` INTEGER NOT NULL, "
                + "`low_voltage_reconnect` INTEGER NOT NULL, "
                + "`low_voltage_disconnect` INTEGER NOT NULL, "
                + "PRIMARY KEY(`uuid`))";
        db.execSQL(sql);

        sql = "INSERT INTO " + table2 + " SELECT * FROM " + table;
        db.execSQL(sql);

        sql = "DROP TABLE " + table;
        // The old table is dropped before the rename so that its name is free for the copy.
        db.execSQL(sql);

        sql = "ALTER TABLE " + table2 + " RENAME TO " + table;
        db.execSQL(sql);

        // Only possible after the rebuild: the old NOT NULL column would have rejected this NULL.
        column = "equalize_desulphation_voltage";
        sql = "UPDATE `" + table + "` SET `" + column + "` = NULL WHERE `uuid` = "
                + "\"profile-id-gel\"";
        db.execSQL(sql);

        // Derive default low voltages from the existing profile voltages
        sql = "UPDATE `" + table + "` SET `low_voltage_reconnect` = "
                + "((`boost_charge_restart_voltage` + `under_volt_warning_indicator_reset`) / 2), "
                + "`low_voltage_disconnect` = "
                + "((`under_volt_warning_indicator_on` + `min_limit_charge_compensation_voltage`) / 2)";
        db.execSQL(sql);

        // Fixed values for low voltages
        sql = "UPDATE `" + table + "` SET `low_voltage_reconnect` = 12600 WHERE `uuid` = "
                + "\"profile-id-sealed\"";
        // The fixed values run after the derived update so that they replace the averages for
        // these uuids. sealed, flooded and gel get 12600/11100, gel(cons) and agm get 12600/11700,
        // and smartli(cons), smartli(max) and lifepo4 get 12800/12600.
        db.execSQL(sql);
        sql = "UPDATE `" + table + "` SET `low_voltage_disconnect` = 11100 WHERE `uuid` = "
                + "\"profile-id-sealed\"";
        db.execSQL(sql);

        sql = "UPDATE `" + table + "` SET `low_voltage_reconnect` = 12600 WHERE `uuid` = "
                + "\"profile-id-flooded\"";
        db.execSQL(sql);
        sql = "UPDATE `" + table + "` SET `low_voltage_disconnect` = 11100 WHERE `uuid` = "
                + "\"profile-id-flooded\"";
        db.execSQL(sql);

        sql = "UPDATE `" + table + "` SET `low_voltage_reconnect` = 12600 WHERE `uuid` = "
                + "\"profile-id-gel\"";
        db.execSQL(sql);
        sql = "UPDATE `" + table + "` SET `low_voltage_disconnect` = 11100 WHERE `uuid` = "
                + "\"profile-id-gel\"";
        db.execSQL(sql);

        sql = "UPDATE `" + table + "` SET `low_voltage_reconnect` = 12600 WHERE `uuid` = "
                + "\"profile-id-gel(cons)\"";
        db.execSQL(sql);
        sql = "UPDATE `" + table + "` SET `low_voltage_disconnect` = 11700 WHERE `uuid` = "
                + "\"profile-id-gel(cons)\"";
        db.execSQL(sql);

        sql = "UPDATE `" + table + "` SET `low_voltage_reconnect` = 12600 WHERE `uuid` = "
                + "\"profile-id-agm\"";
        db.execSQL(sql);
        sql = "UPDATE `" + table + "` SET `low_voltage_disconnect` = 11700 WHERE `uuid` = "
                + "\"profile-id-agm\"";
        db.execSQL(sql);

        sql = "UPDATE `" + table + "` SET `low_voltage_reconnect` = 12800 WHERE `uuid` = "
                + "\"profile-id-smartli(cons)\"";
        db.execSQL(sql);
        sql = "UPDATE `" + table + "` SET `low_voltage_disconnect` = 12600 WHERE `uuid` = "
                + "\"profile-id-smartli(cons)\"";
        db.execSQL(sql);

        sql = "UPDATE `" + table + "` SET `low_voltage_reconnect` = 12800 WHERE `uuid` = "
                + "\"profile-id-smartli(max)\"";
        db.execSQL(sql);
        sql = "UPDATE `" + table + "` SET `low_voltage_disconnect` = 12600 WHERE `uuid` = "
                + "\"profile-id-smartli(max)\"";
        db.execSQL(sql);

        sql = "UPDATE `" + table + "` SET `low_voltage_reconnect` = 12800 WHERE `uuid` = "
                + "\"profile-id-lifepo4\"";
        db.execSQL(sql);
        sql = "UPDATE `" + table + "` SET `low_voltage_disconnect` = 12600 WHERE `uuid` = "
                + "\"profile-id-lifepo4\"";
        db.execSQL(sql);
    }

}
