/*
 * Helpers that test a device's category by identity against one or several categories;
 * isAnyCategory returns false when given no categories.
 */
package device;

import java.util.Arrays;
import java.util.stream.Stream;

public abstract class DeviceCategories {

    public static boolean isCategory(Device device, DeviceCategory category) {
        return device.getCategory() == category;
    }

    public static boolean isAnyCategory(Device device, DeviceCategory... category) {
        Stream<DeviceCategory> deviceCategoryStream = Arrays.stream(category);
        return deviceCategoryStream.anyMatch(deviceCategory -> isCategory(device, deviceCategory));
    }
}
