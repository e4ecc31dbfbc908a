package app.braromex;

/**
 * Operating states of a controller: standby, charging, float and equalizing.
 */
public enum ControllerState {
    StandBy,
    Charging,
    Float,
    Equalizing
}
