package app.hub;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.Accessors;

/**
 * Strongly typed identifier for a {@link HubDevice}'s child device(s).
 *
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Accessors(prefix = "i")
public class HubDeviceId {

    public static final HubDeviceId UNASSIGNED = HubDeviceId.of(-1L);

    /**
     * The numeric device ID.
     */
    long iId;

    public static HubDeviceId of(long pNumericId) {
        return new HubDeviceId(pNumericId);
    }
}
