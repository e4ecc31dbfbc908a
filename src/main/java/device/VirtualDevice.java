package device;

/**
 * Represents a logical (virtual) device.
 */
public interface VirtualDevice extends Device {
}
