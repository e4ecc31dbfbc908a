/*
 * Declares the device-profile operations used on top of the energy-statistics repository: listing,
 * lookups by name and key, rename, copy and delete, plus listeners for add and remove events keyed
 * by name. ProfileStore extends it with storage scoped by workspace profile.
 */
package app.voltmeter3;

import app.voltmeter4.VoltmeterEnergyStatsRepository;

import device.DeviceIdentifier;

import java.util.Optional;

import java.util.Collection;

public interface ProfileService extends VoltmeterEnergyStatsRepository {
    Collection<VoltmeterDevice> getProfiles();
    Optional<VoltmeterDevice> findProfile(String withName);
    /** The hub server's name for findProfile: a voltmeter is stored under its id. */
    default Optional<VoltmeterDevice> findVoltmeter(String id) { return findProfile(id); }
    void deleteProfile(String withName);
    Optional<VoltmeterDevice> findProfileByName(String withName);
    void updateProfile(String withName, DeviceIdentifier key);
    Optional<VoltmeterDevice> findProfileByKey(DeviceIdentifier key);
    void renameProfile(VoltmeterDevice entry, String oldName, String newName);
    Optional<String> findProfileOf(VoltmeterDevice device);
    VoltmeterDevice copyProfile(VoltmeterDevice baseEntry);

    void addListener(ProfileListener listener);
    void removeListener(ProfileListener listener);
    Optional<VoltmeterDevice> findProfileByKeyAndName(DeviceIdentifier key, String name);

    /**
     * Callbacks carry only the profile name, so a listener has to look the device up again if it
     * needs more than that.
     */
    interface ProfileListener {
        void onProfileAdded(String name);
        void onProfileRemoved(String name);
    }
}
