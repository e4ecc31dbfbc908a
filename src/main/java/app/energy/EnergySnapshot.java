/*
 * Immutable consumed and generated energy of a controller at a timestamp, built only via its
 * Lombok builder; a null controller id is rejected.
 */
package app.energy;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
@ToString
public class EnergySnapshot {

    @NonNull
    private final String controllerId;
    private final long timestamp;
    private final long consumedEnergy;
    private final long generatedEnergy;
}
