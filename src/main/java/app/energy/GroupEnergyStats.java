/*
 * Immutable consumed and generated energy of a group between a first and last timestamp, built
 * only through its Lombok builder; a null group id is rejected.
 */
package app.energy;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public final class GroupEnergyStats {

    @NonNull
    private final String groupId;
    private final long firstTimestamp;
    private final long lastTimestamp;
    private final long consumedEnergy;
    private final long generatedEnergy;
}
