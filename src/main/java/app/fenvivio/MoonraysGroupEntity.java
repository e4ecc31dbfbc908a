/*
 * Holds one controller group as a builder-made value exposed through the Device and HasAlert
 * contracts, with equality and hash taken over every field, lists included.
 */
package app.fenvivio;

import app.battery.ConnectionState;
import app.profile.WorkspaceProfileId;
import device.DeviceCategory;

import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * A group of charge controllers: its member entities (PeldevikEntity or PeldevikBoostEntity,
 * sorted by name), the combined link state, the summed current and the recent amperage records.
 */
@Builder
@Getter
@EqualsAndHashCode
public class MoonraysGroupEntity implements Device, HasAlert {
    private final String uniqueId;
    private final String name;
    /**
     * Left out of the builder, the list is empty rather than null.
     */
    @Builder.Default
    private final List moonrays = Collections.emptyList();
    private final ConnectionState connectivityStatus;
    private final String amperageFormatted;
    private final WorkspaceProfileId workspaceProfileId;
    @Builder.Default
    private final List amperageStats = Collections.emptyList();
    private final String formattedShortLastTime;

    public String getTitle() {
        return name;
    }

    public ConnectionState getConnectionState() {
        return connectivityStatus;
    }

    /**
     * Only the group's own combined link state counts here; the member entities are not consulted.
     */
    @Override
    public boolean needsAttention() {
        return NetworkStates.isActive(connectivityStatus);
    }

    /**
     * The label is the unique id, while getTitle gives the name.
     */
    @Override
    public String getLabel() {
        return uniqueId;
    }

    /**
     * The type is the same for every group, whatever its members are.
     */
    @Override
    public DeviceCategory getDeviceType() {
        return DeviceCategory.PeldevikController;
    }
}
