/*
 * Immutable event tying mergeable device data to an association id and a timestamp, created only
 * through of. Lombok generates the getters and the constructor's null checks, so a null id or null
 * data throws.
 */
package device.events2;

import app.device.attributes.Mergeable;

import model.AssociationId;

import lombok.Getter;
import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

@Getter
public class DeviceEvent {

    @NotNull
    private final AssociationId id;

    private final long timestamp;

    @NotNull
    private final Mergeable data;

    private DeviceEvent(@NonNull AssociationId id, long timestamp, @NonNull Mergeable data) {
        this.id = id;
        this.timestamp = timestamp;
        this.data = data;
    }

    @NotNull
    public static DeviceEvent of(@NotNull AssociationId id, long timestamp, @NotNull Mergeable data) {
        return new DeviceEvent(id, timestamp, data);
    }

}
