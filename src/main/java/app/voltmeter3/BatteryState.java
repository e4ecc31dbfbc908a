/*
 * Lists five battery states; isOverLimit returns true only for OverCharging and OverDischarging,
 * and false for the other three.
 */
package app.voltmeter3;

public enum BatteryState {
    StandBy,
    Charging,
    OverCharging,
    Discharging,
    OverDischarging,
    ;

    public boolean isOverLimit() {
        if (this == OverCharging || this == OverDischarging) {
            return true;
        } else {
            return false;
        }
    }
}
