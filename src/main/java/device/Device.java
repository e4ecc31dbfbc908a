package device;

/**
 * Represents high-level device abstraction.
 */
public interface Device {

    String getLogicalId();

    /**
     * DeviceCategories compares this value by reference with ==.
     */
    DeviceCategory getCategory();

    /**
     * Accepts the provided device visitor for further resolution.
     * @param deviceVisitor visitor to dispatch to
     */
    void accept(DeviceVisitor deviceVisitor);
}
