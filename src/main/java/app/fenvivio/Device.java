package app.fenvivio;

import app.common.Labeled;
import device.DeviceCategory;

/**
 * Adds a category to a labeled item. Each entity here returns a constant category.
 */
public interface Device extends Labeled {
    DeviceCategory getDeviceType();

    /**
     * The entity's unique id, which is its label, under the name the device list compares by.
     */
    default String getUniqueId() {
        return getLabel();
    }
}
