/*
 * Declares the BoostRecord lookup, insert and update that SettingsDaoImpl carries out through
 * Room.
 */
package app.controller.db;

public abstract class SettingsDao {
    public abstract BoostRecord findByControllerUuid(String controllerUuid);

    public abstract void save(BoostRecord boostSetting);

    public abstract int update(BoostRecord boostSetting);
}
