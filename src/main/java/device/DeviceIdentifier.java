/*
 * Wraps a long as an immutable identifier that compares, hashes and prints by that number alone.
 */
package device;

import lombok.Value;

/**
 * Immutable identifier, used to lookup device from a registry.
 */
@Value
public class DeviceIdentifier {

    /**
     * A shared identifier with value -1; it equals any other identifier built from -1.
     */
    public static final DeviceIdentifier NONE = of(-1L);

    long value;

    private DeviceIdentifier(long value) {
        this.value = value;
    }

    public static DeviceIdentifier of(long value) {
        return new DeviceIdentifier(value);
    }

    public long getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        else if (!(o instanceof DeviceIdentifier)) return false;
        else {
            DeviceIdentifier other = (DeviceIdentifier) o;
            return this.getValue() == other.getValue();
        }
    }

    /**
     * Adds 59 to the long folded into an int: value 5 folds to 5, giving 64.
     */
    public int hashCode() {
        int PRIME = 59;
        long $value = this.getValue();
        return PRIME + (int) ($value ^ $value >>> 32);
    }

    public String toString() {
        return String.valueOf(this.value);
    }

}
