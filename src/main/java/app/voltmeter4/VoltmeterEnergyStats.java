/*
 * Immutable voltage sample for one voltmeter at a timestamp, built through its Lombok builder
 * because the constructor is private.
 */
package app.voltmeter4;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(setterPrefix = "set")
public class VoltmeterEnergyStats {
    @NonNull String voltmeterId;
    long timestamp;
    long voltage;
}
