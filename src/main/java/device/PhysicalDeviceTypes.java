/*
 * Predicates on physical device types: a fixed support check and filters that match devices
 * against a list of types.
 */
package device;

import java.util.Arrays;
import java.util.stream.Stream;

import java.util.function.Predicate;

public abstract class PhysicalDeviceTypes {

    public static boolean isSupportedType(PhysicalDeviceType deviceType) {
        return deviceType != PhysicalDeviceType.Multiplexer && deviceType != PhysicalDeviceType.SmartSwitcher && deviceType != PhysicalDeviceType.Voltmeter && deviceType != PhysicalDeviceType.PeldevikBoost;
    }

    /**
     * Returns an untyped Predicate that casts each input to PhysicalDevice, so any other input
     * throws ClassCastException; with no types given, excluding matches every device and including
     * matches none.
     */
    public static Predicate excluding(PhysicalDeviceType... types) {
        return v -> !hasAnyType((PhysicalDevice) v, types);
    }

    public static Predicate including(PhysicalDeviceType... types) {
        return v -> hasAnyType((PhysicalDevice) v, types);
    }

    public static boolean hasType(PhysicalDevice device, PhysicalDeviceType type) {
        return device.type() == type;
    }

    public static boolean hasAnyType(PhysicalDevice device, PhysicalDeviceType... types) {
        Stream<PhysicalDeviceType> stream = Arrays.stream(types);
        return stream.anyMatch(type -> {
            return hasType(device, type);
        });
    }
}
