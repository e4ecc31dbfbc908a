/*
 * Holds a device's name, address and serial number as an immutable value that can only be made
 * through of().
 */
package app.peldevik;

public final class DeviceInfo {

    private final String address;
    private final String name;
    private final String serialNumber;

    private DeviceInfo(String name, String address, String serialNumber) {
        this.name = name;
        this.address = address;
        this.serialNumber = serialNumber;
    }

    /**
     * Takes the name first, then the address, then the serial number. All three are Strings, so
     * swapped arguments compile without any warning.
     */
    public static DeviceInfo of(String name, String address, String serialNumber) {
        return new DeviceInfo(name, address, serialNumber);
    }

    public String getAddress() {
        return this.address;
    }
    public String getName() {
        return this.name;
    }
    public String getSerialNumber() {
        return serialNumber;
    }

}
