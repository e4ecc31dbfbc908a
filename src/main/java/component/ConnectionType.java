/*
 * Kinds of connection, with Unknown as the fallback for unrecognized codes.
 */
package component;

public enum ConnectionType {
    Unknown,
    Bluetooth,
    Network;
}
