/*
 * Static connection-state tests shared by the entities' needsAttention methods: a state passes
 * only if it is one of the three awaiting states or ConnectedToNetwork, so null and every other
 * state fail.
 */
package app.fenvivio;

import app.battery.ConnectionState;

abstract class NetworkStates {
    private static boolean isOnlineOrAwaiting(ConnectionState state) {
        return state == ConnectionState.AwaitingBle || state == ConnectionState.AwaitingNetwork || state == ConnectionState.AwaitingBleOrNetwork || state == ConnectionState.ConnectedToNetwork;
    }

    static boolean isActive(ConnectionState state) {
        return isOnlineOrAwaiting(state);
    }

    static boolean isEitherActive(ConnectionState state1, ConnectionState state2) {
        return isOnlineOrAwaiting(state1) || isOnlineOrAwaiting(state2);
    }
}
