/*
 * Holds one battery group's id, name, connection state, notification flag, circuit type and
 * workspace profile, set only through the builder since no setters exist. Equality and hash code
 * cover all six fields, and getLabel returns the unique id, the same value getId gives.
 */
package app.fenvivio;

import app.battery.ConnectionState;
import app.battery2.CircuitType;
import app.common.Labeled;
import app.profile.WorkspaceProfileId;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Builder
@EqualsAndHashCode
public final class BatteriesGroupEntity implements Labeled {
    @NonNull
    private String uniqueId;

    @NonNull
    @Getter
    private String name;

    @NonNull
    @Getter
    private ConnectionState connectivityStatus;

    @Getter
    @Builder.Default
    private boolean statusNotificationEnabled = true;

    @NonNull
    @Getter
    @Builder.Default
    private CircuitType circuitType = CircuitType.Parallel;

    @Getter
    private final WorkspaceProfileId workspaceProfileId;

    @Override
    public String getLabel() {
        return uniqueId;
    }

    /**
     * The group's unique id and connectivity status under the names the group screen reads them by.
     */
    public String getId() {
        return uniqueId;
    }

    public ConnectionState getConnectionState() {
        return connectivityStatus;
    }
}
