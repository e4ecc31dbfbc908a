package com.gallarex.btbattery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

class EqualizingIntervalMigration
extends DatabaseHolder.MigrationStep {
    EqualizingIntervalMigration(DatabaseHolder holder, int startVersion, int endVersion) {
        holder.super(startVersion, endVersion);
    }

    @Override
    protected void applyMigration(SupportSQLiteDatabase supportDatabase) {
        // The built-in profiles are seeded here, the first version whose profile table has every
        // column the seeder writes; a database that already holds them keeps its rows.
        DatabaseHolder.ProfileSeeder.seedDefaultProfiles(supportDatabase);
        // Only the three built-in profile ids change, and gel keeps its boost interval. SQLite
        // reads the double-quoted ids as string literals because no column has those names.
        supportDatabase.execSQL("UPDATE `peldevik_controller_profiles` SET `boost_equalizing_charge_interval` = 30 WHERE `uuid` = \"profile-id-sealed\"");
        supportDatabase.execSQL("UPDATE `peldevik_controller_profiles` SET `slim_equalizing_charge_interval` = 6 WHERE `uuid` = \"profile-id-sealed\"");
        supportDatabase.execSQL("UPDATE `peldevik_controller_profiles` SET `boost_equalizing_charge_interval` = 30 WHERE `uuid` = \"profile-id-flooded\"");
        supportDatabase.execSQL("UPDATE `peldevik_controller_profiles` SET `slim_equalizing_charge_interval` = 6 WHERE `uuid` = \"profile-id-flooded\"");
        supportDatabase.execSQL("UPDATE `peldevik_controller_profiles` SET `slim_equalizing_charge_interval` = 6 WHERE `uuid` = \"profile-id-gel\"");
    }
}
