/*
 * Declares a store of physical devices that can be searched by logical id, identifier, parent or
 * name and category, and whose entries can be renamed, replaced, marked connected or removed.
 */
package device;

import java.util.Optional;

import java.util.Collection;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * Registry interface that allows storing / finding devices using different methods
 */
public interface IPhysicalDeviceRepository {

    /**
     * Return types are raw, so callers must cast the contents.
     */
    Collection getAll();

    Optional findByLogicalId(String logicalId);

    void remove(DeviceIdentifier id);

    List<PhysicalDevice> listByNameAndType(String name, DeviceCategory type);

    void setConnected(boolean connected, PhysicalDevice identifier);

    void removeLink(String logicalId, DeviceCategory type, DeviceIdentifier identifier);

    int deleteTemporaryDevices();

    void rename(PhysicalDevice device, String newName);

    PhysicalDevice replace(PhysicalDevice device);

    void addWithParent(String logicalId, DeviceCategory type, DeviceIdentifier identifier, DeviceIdentifier parentId);

    Optional findById(DeviceIdentifier identifier);

    Optional findParent(DeviceIdentifier identifier);

    @Getter
    @Builder
    public static class LogicalDeviceData {
        @NonNull
        private final String logicalId;
        @NonNull
        private final DeviceCategory type;

        /**
         * Record-style accessors returning the same values as the Lombok getters.
         */
        public String logicalId() {
            return logicalId;
        }

        public DeviceCategory type() {
            return type;
        }
    }
}
