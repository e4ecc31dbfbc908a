package app.device4;

import java.util.Optional;

import app.battery4.StatsSource;

/**
 * Profiles are addressed by name; listeners get only the name of a changed profile.
 */
public interface ProfileStore {
    void addListener(ProfileListener listener);

    Optional find(String name);

    StatsSource openChannel(String name);

    void removeListener(ProfileListener listener);

    StatsSource openStream(String name);

    // The names the hub server reads a battery's reading and low-temperature limits by.
    default StatsSource getReading(String name) {
        return openStream(name);
    }

    default Optional findLowTemperatureSettings(String name) {
        return find(name);
    }

    public interface ProfileListener {
        void onChanged(String name);
    }
}
