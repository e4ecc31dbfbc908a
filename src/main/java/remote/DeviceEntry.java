package remote;

import device.PhysicalDevice;

import model.AssociationId;
import model.DataPollResult;

/**
 * A device's association with the server: the local association row, the server id once the
 * server has given one (null before), the device itself, and whether the device's address has been
 * sent to the server.
 */
public final class DeviceEntry {
    private final AssociationId associationId;
    private final DataPollResult pollResult;
    private final PhysicalDevice device;
    private final boolean addressSynced;

    private DeviceEntry(AssociationId associationId, DataPollResult pollResult, PhysicalDevice device,
            boolean addressSynced) {
        this.associationId = associationId;
        this.pollResult = pollResult;
        this.device = device;
        this.addressSynced = addressSynced;
    }

    public static DeviceEntry create(AssociationId associationId, DataPollResult pollResult,
            PhysicalDevice device, boolean addressSynced) {
        return new DeviceEntry(associationId, pollResult, device, addressSynced);
    }

    public AssociationId associationId() {
        return associationId;
    }

    /**
     * The server id, or null while the device is not registered on the server.
     */
    public DataPollResult pollResult() {
        return pollResult;
    }

    public PhysicalDevice device() {
        return device;
    }

    public boolean isAddressSynced() {
        return addressSynced;
    }
}
