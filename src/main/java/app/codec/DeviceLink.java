/*
 * Contract for reaching a device by id: openSession returns its status snapshot, findDevice
 * returns its aggregate, and a registered Callback receives text messages until it is removed.
 */
package app.codec;

import app.device.sync.Aggregate;
import app.device.sync.StatusSnapshot;

public interface DeviceLink {

    interface Callback {
        void onMessage(String message);
    }


    StatusSnapshot openSession(String deviceId);

    Aggregate findDevice(String deviceId);

    void setCallback(Callback callback);

    void removeCallback(Callback callback);

    /**
     * The hub server's name for a controller's live status.
     */
    default StatusSnapshot getSettings(String deviceId) {
        return openSession(deviceId);
    }
}
