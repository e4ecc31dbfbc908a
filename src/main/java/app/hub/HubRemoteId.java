/*
 * An immutable value wrapping a non-null remote id string, which compares equal by that string and
 * is created only through of.
 */
package app.hub;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.Accessors;

@Value
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Accessors(prefix = "i")
public class HubRemoteId {

    /**
     * String representation of the {@link HubDevice}'s remote identifier.
     */
    @NonNull
    String iId;

    public static HubRemoteId of(@NonNull final String id) {
        return new HubRemoteId(id);
    }
}
