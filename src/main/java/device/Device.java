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

    /** The logical id, under the name the mappers use. */
    default String identifier() {
        return getLogicalId();
    }

    /** The logical id, under the name the mappers use. */
    default String getIdentifier() {
        return getLogicalId();
    }

    /** The category, as the second key of a lookup by logical id and category. */
    default DeviceCategory host() {
        return getCategory();
    }

    /** The category, as the second key of a lookup by logical id and category. */
    default DeviceCategory getHost() {
        return getCategory();
    }

    /** The category, under the name some lookups use. */
    default DeviceCategory getType() {
        return getCategory();
    }

    /** The logical id, under the name the group presenters use. */
    default String getId() {
        return getLogicalId();
    }

    /** The category, as the second key of a lookup by logical id and category. */
    default DeviceCategory getIndex() {
        return getCategory();
    }
}
