/*
 * Contract with one predicate that tests a PhysicalDevice for a match.
 */
package app.profile.contract;

import device.PhysicalDevice;

public interface ProfileMatcher {
    boolean matches(PhysicalDevice device);
}
