/*
 * Holds the fixed set of built-in controller profile ids as an interface constant;
 * PeldevikControllerProfile.isSupported checks a profile's uniqueId against it. The set is
 * unmodifiable, so attempts to change it throw UnsupportedOperationException, and lookups are
 * exact, case-sensitive string matches.
 */
package app.braromex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public interface ProfileIds {
    /**
     * Read-only, pre-defined controller profiles
     */
    Set<String> SUPPORTED_PROFILE_IDS = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList(
                    "profile-id-sealed",
                    "profile-id-flooded",
                    "profile-id-gel",
                    "profile-id-gel(cons)",
                    "profile-id-agm",
                    "profile-id-smartli(cons)",
                    "profile-id-smartli(max)",
                    "profile-id-smartli-ext-life",
                    "profile-id-smartli-storage",
                    "profile-id-lifepo4"
            )
    ));
}
