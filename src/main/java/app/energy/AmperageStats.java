/*
 * Immutable amperage reading of a group at a timestamp, built only through its Lombok builder,
 * value-compared, rejecting a null group id.
 */
package app.energy;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
@EqualsAndHashCode
public class AmperageStats {

    @NonNull
    private final String groupId;
    private final long timestamp;
    private final long amperage;
}
