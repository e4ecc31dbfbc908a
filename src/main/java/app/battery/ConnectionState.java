/*
 * Names seven connection states, from connected over BLE or network to none or unknown.
 */
package app.battery;

public enum ConnectionState {
    ConnectedToBle,
    ConnectedToNetwork,
    AwaitingBleOrNetwork,
    AwaitingBle,
    AwaitingNetwork,
    NoConnection,
    Unknown;
}
