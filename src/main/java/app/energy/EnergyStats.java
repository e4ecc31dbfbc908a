package app.energy;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * Final and immutable, and created only through the builder. A null controllerId throws
 * NullPointerException at build time.
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public final class EnergyStats {

    @NonNull
    private final String controllerId;
    private final long firstTimestamp;
    private final long lastTimestamp;
    private final long consumedEnergy;
    private final long generatedEnergy;
}
