/*
 * Holds five on/off flags that decide which battery detail sections are shown, and builds them
 * from a DeviceState. Every flag defaults to true when the builder leaves it unset, while
 * fromSettings sets each one from a separate DeviceState boolean.
 */
package app.battery;

import app.reflect.DeviceState;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
public final class BatteryDetailsConfiguration {

    @Builder.Default
    private boolean voltageAndAmperageShown = true;
    @Builder.Default
    private boolean usedCapacityShown = true;
    @Builder.Default
    private boolean remainingTimeShown = true;
    @Builder.Default
    private boolean temperatureShown = true;
    @Builder.Default
    private boolean cycleCountShown = true;

    /**
     * Copies one DeviceState boolean into each flag: locked to cycle count, scanning to remaining
     * time, running to temperature, muted to used capacity and connected to voltage and current.
     */
    public static BatteryDetailsConfiguration fromSettings(DeviceState deviceState){
        return BatteryDetailsConfiguration.builder()
                .cycleCountShown(deviceState.isLocked())
                .remainingTimeShown(deviceState.isScanning())
                .temperatureShown(deviceState.isRunning())
                .usedCapacityShown(deviceState.isMuted())
                .voltageAndAmperageShown(deviceState.isConnected())
                .build();
    }

    // The section flags under the names the battery rows read them by.

    public boolean showVoltageAndCurrent() {
        return voltageAndAmperageShown;
    }

    public boolean showUsedCapacity() {
        return usedCapacityShown;
    }

    public boolean showTimeRemaining() {
        return remainingTimeShown;
    }

    public boolean showTemperature() {
        return temperatureShown;
    }

    public boolean showCycleCount() {
        return cycleCountShown;
    }
}
