package app.connection;

import app.protocol2.EventSink;
import device.DeviceCategory;

/**
 * The registry's life: onClose attaches it to the device managers and loads the stored devices,
 * onOpen detaches it again. Consumers of a category's events come and go in between.
 */
public interface StoreListener {

    void onOpen();

    void onClose();

    void notifyCreated(DeviceCategory category, EventSink listener);

    void notifyUpdated(DeviceCategory category, EventSink listener);
}
