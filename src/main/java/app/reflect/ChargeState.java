/*
 * Maps a signed current reading to a charge state: positive means Charging, negative Discharging,
 * zero StandBy.
 */
package app.reflect;

public enum ChargeState {
    StandBy,
    Charging,
    Discharging;

    public static ChargeState fromCurrent(int current) {
        if (current > 0) {
            return Charging;
        }

        if (current < 0) {
            return Discharging;
        }

        return StandBy;
    }
}
