package app.fenvivio;

/**
 * Devices that hand themselves to a DeviceVisitor instead of being told apart by instanceof.
 */
public interface VisitableDevice extends Device, HasAlert {
    void accept(DeviceVisitor visitor);
}
