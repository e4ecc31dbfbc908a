/*
 * Named fault conditions for a controller, covering battery, load, temperature, panel and polarity
 * faults.
 */
package app.braromex;

public enum FaultCode {
    BatteryLow,
    BatteryOver,
    BatteryLowAlarm,
    LoadShort,
    LoadAbsent,
    HighControllerTemp,
    HighBatteryTemp,
    OverInput,
    PanelShort,
    PanelOverVolt,
    PanelPolarity,
    BatteryPolarity,
    UnknownError14,
    UnknownError15
}
