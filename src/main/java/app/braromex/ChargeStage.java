/*
 * Charging stages a controller can report, from no charge through float and current limiting.
 */
package app.braromex;

public enum ChargeStage {
    NoCharge,
    OpenCharge,
    MpptCharge,
    EqualizingCharge,
    BoostCharge,
    FloatCharge,
    CurrentLimit
}
