package app.fenvivio;

import app.battery.ConnectionState;
import app.profile.WorkspaceProfileId;
import app.reflect.SignalStrength;
import util.StringUtils;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Identity and link state of one charge controller, shared by the plain and the boost controller
 * entities. A controller behind a multiplexer also carries the hub's signal and state.
 */
@Builder
@Getter
@EqualsAndHashCode
public class PeldevikDeviceEntity {
    private final String uniqueId;
    private final String name;
    private final String friendlyName;
    private final SignalStrength signalStrength;
    private final ConnectionState connectivityStatus;
    private final boolean isMultiplexer;
    private final String multiplexerName;
    private final boolean isMoving;
    private final WorkspaceProfileId workspaceProfileId;
    private final SignalStrength hubSignalStrength;
    private final ConnectionState hubConnectivityStatus;
    private final String formattedUpdatedAtTime;
    private final String formattedShortLastTime;

    public ConnectionState getConnectionState() {
        return connectivityStatus;
    }

    /**
     * The friendly name when one is set, else the device name.
     */
    public String getDisplayName() {
        return StringUtils.isNullOrEmpty(friendlyName) ? name : friendlyName;
    }
}
