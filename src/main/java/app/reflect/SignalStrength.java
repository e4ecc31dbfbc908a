/*
 * Buckets an RSSI value by strict thresholds. For example, -40 is not above -40 and gives
 * HighSignal, -85 gives WeakSignal, and -100 or lower gives NoSignal.
 */
package app.reflect;

public enum SignalStrength {
    NoSignal,
    WeakSignal,
    LowSignal,
    HighSignal,
    StrongSignal;

    public static SignalStrength fromRssi(int rssi) {
        if (rssi > -40) {
            return StrongSignal;
        }

        if (rssi > -60) {
            return HighSignal;
        }

        if (rssi > -80) {
            return LowSignal;
        }

        if (rssi > -100) {
            return WeakSignal;
        }

        return NoSignal;
    }
}
