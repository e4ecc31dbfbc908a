/*
 * Maps integer codes to connection types: 1 is Bluetooth, 2 Network, any other value Unknown.
 */
package component;

public abstract class ConnectionTypes {

    public static ConnectionType fromValue(int value) {
        switch (value) {
            case 1:
                return ConnectionType.Bluetooth;
            case 2:
                return ConnectionType.Network;
            default:
                return ConnectionType.Unknown;
        }
    }
}
