package app.braromex;

import java.util.Optional;

import java.util.Collection;

/**
 * Profile lookups, removal and upsert; ControllerService extends this interface.
 */
public interface ProfileReader {

    Collection listControllers();

    void removeProfile(String controllerId);

    Optional<PeldevikControllerProfile> findProfile(String controllerId);

    Collection listNames();

    String saveProfile(PeldevikControllerProfile profile);
}
