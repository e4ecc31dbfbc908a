package device;

import j$.util.DesugarArrays;
import j$.util.stream.Stream;

public abstract class DeviceCategories {

    public static boolean isCategory(Device device, DeviceCategory category) {
        return device.getCategory() == category;
    }

    /**
     * True if the device matches any listed category. An empty list gives false.
     */
    public static boolean isAnyCategory(Device device, DeviceCategory... category) {
        Stream<DeviceCategory> deviceCategoryStream = DesugarArrays.stream(category);
        return deviceCategoryStream.anyMatch(deviceCategory -> isCategory(device, deviceCategory));
    }
}
