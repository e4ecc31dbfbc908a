/*
 * Declares the controller service: listener registration, lookups by key, alias, name, path or
 * category, and writes of settings, values and status. Its default methods are alternate names
 * that each make one call to an abstract method and return that result unchanged. The three nested
 * listener interfaces are only registered and removed here, and the events they receive come from
 * implementations.
 */
package app.braromex;

import device.DeviceIdentifier;
import java.util.Optional;

import java.util.Collection;

public interface ControllerService extends ProfileReader {

    public interface SettingListener {
        /**
         * Takes an id and a path, while the other two callbacks take only a path, or a key and a
         * value.
         */
        void onSettingChanged(String id, String path);

        void onSettingRemoved(String path);

        void onSettingAdded(String key, String value);
    }

    interface IdListener {
        void onId(String deviceId);
    }

    interface StatusListener {
        void onStatusChanged(String id);
        void onStatusCleared(String key);
    }

    void addIdListener(ControllerService.IdListener listener);
    Collection listIdentifiers();
    void addSettingListener(ControllerService.SettingListener listener);
    Optional findValue(String path);
    Collection listValuesFor(String controllerId);
    Optional<PeldevikBoostSettings> findFirstMatch(String controllerId);
    /**
     * Implementations receive the two strings in declared order, so callers must pass the new
     * field first.
     */
    void updateField(PeldevikController controller, String newField, String oldField);
    Collection listAllKeys();
    void removeIdListener(ControllerService.IdListener listener);
    void addStatusListener(ControllerService.StatusListener listener);
    Optional findController(String key);

    Optional findByAlias(String name);

    void rename(String controller, String target);

    void setValue(String key, String value);

    Optional findByName(String controller);

    void storeSettings(String key, PeldevikControllerSettings settings);

    void reset(String controller);

    Collection listForPrefix(String controllerId);

    PeldevikController withSettings(PeldevikController controller, PeldevikControllerSettings settings);

    void removeSettingListener(ControllerService.SettingListener listener);

    Optional<PeldevikControllerSettings> tryGet(String key);

    PeldevikController withBoostSettings(PeldevikController controller, PeldevikBoostSettings boostSettings);

    Optional findKey(String key);

    Optional findInCategory(DeviceIdentifier category, String key);

    void setCategory(String key, DeviceIdentifier category);

    PeldevikGroup getStatus();

    void clearKey(String key);

    Optional<PeldevikController> findNamedKey(String key);

    Optional findByPath(String path);

    Optional findCategory(DeviceIdentifier category);

    void discard(String id);

    void updateStatus(PeldevikGroup status);

    void storeBoostSettings(String key, PeldevikBoostSettings boostSettings);

    Collection listEntries();

    Optional findOwner(PeldevikController controller);

    void removeStatusListener(ControllerService.StatusListener listener);

    void updateController(PeldevikController controller);

    /**
     * The hub server's names: the physical device type behind a controller id (findValue), the
     * stored Peldevik settings (tryGet) and the stored Boost settings (findFirstMatch).
     */
    default Optional findType(String controllerId) {
        // Returns findValue's raw Optional as is, with no extra lookup or conversion.
        return findValue(controllerId);
    }

    default Optional<PeldevikControllerSettings> findPeldevikData(String controllerId) {
        // Returns exactly what tryGet returns for the same id.
        return tryGet(controllerId);
    }

    default Optional<PeldevikBoostSettings> findBoostData(String controllerId) {
        // Returns exactly what findFirstMatch returns for the same id.
        return findFirstMatch(controllerId);
    }

    /**
     * Every stored charging profile, under the name the profile screens read them by.
     */
    default Collection listProfiles() {
        // Calls listControllers, which comes from ProfileReader, so both names give the same
        // collection.
        return listControllers();
    }
}
