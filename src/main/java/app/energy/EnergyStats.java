package app.energy;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import model.StatisticItem;

/**
 * Final and immutable, and created only through the builder. A null controllerId throws
 * NullPointerException at build time.
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public final class EnergyStats implements StatisticItem {

    @NonNull
    private final String controllerId;
    private final long firstTimestamp;
    private final long lastTimestamp;
    private final long consumedEnergy;
    private final long generatedEnergy;

    /**
     * A bar of the boost statistics chart stands at the end of the interval and shows the energy
     * generated in it.
     */
    @Override
    public long getTimestamp() {
        return lastTimestamp;
    }

    @Override
    public long getValue() {
        return generatedEnergy;
    }
}
