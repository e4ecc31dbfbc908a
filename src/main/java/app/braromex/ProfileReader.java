package app.braromex;

import java.util.Optional;

import java.util.Collection;

/**
 * Read-only profile lookups; ControllerService extends this interface.
 */
public interface ProfileReader {

    Collection listControllers();

    void removeProfile(String controllerId);

    Optional<PeldevikControllerProfile> findProfile(String controllerId);

    Collection listNames();

    String toDisplayName(PeldevikControllerProfile profile);
}
