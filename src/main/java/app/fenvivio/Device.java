package app.fenvivio;

import app.common.Labeled;
import device.DeviceCategory;

/**
 * Adds a category to a labeled item. Each entity here returns a constant category.
 */
public interface Device extends Labeled {
    DeviceCategory getDeviceType();
}
