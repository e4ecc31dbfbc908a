/*
 * Applies a failure-list event to a device's state for the message handler. Each integer code is
 * mapped to a FaultCode, and when the mapped list differs from the stored one, it replaces it,
 * marks the device in the handler's pendingDevices and logs. Only a SignalState holds failures; a
 * BatteryState is left untouched.
 */
package app.device.sync;

import app.events2.ListEvent;
import app.braromex.FaultCode;
import device.HostedDevice;
import java.util.stream.Collectors;
import logging.Logger2;

import java.util.List;

class FailureUpdater
        implements StateVisitor {

    final DeviceManager.DeviceMessageHandler handler;
    final ListEvent event;
    final HostedDevice device;

    FailureUpdater(
            DeviceManager.DeviceMessageHandler handler,
            ListEvent event,
            HostedDevice device) {
        this.handler = handler;
        this.event = event;
        this.device = device;
    }

    /**
     * Codes 10 and 11 and anything outside 0 to 15 throw IllegalArgumentException.
     */
    private FaultCode mapFailureCode(int code) {
        FaultCode failureCode;
        switch (code) {
            case 0:
                failureCode = FaultCode.BatteryLow;
                break;
            case 1:
                failureCode = FaultCode.BatteryOver;
                break;
            case 2:
                failureCode = FaultCode.BatteryLowAlarm;
                break;
            case 3:
                failureCode = FaultCode.LoadShort;
                break;
            case 4:
                failureCode = FaultCode.LoadAbsent;
                break;
            case 5:
                failureCode = FaultCode.HighControllerTemp;
                break;
            case 6:
                failureCode = FaultCode.HighBatteryTemp;
                break;
            case 7:
                failureCode = FaultCode.OverInput;
                break;
            case 8:
                failureCode = FaultCode.PanelShort;
                break;
            case 9:
                failureCode = FaultCode.PanelOverVolt;
                break;
            case 12:
                failureCode = FaultCode.PanelPolarity;
                break;
            case 13:
                failureCode = FaultCode.BatteryPolarity;
                break;
            case 14:
                failureCode = FaultCode.UnknownError14;
                break;
            case 15:
                failureCode = FaultCode.UnknownError15;
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown failure value: " + code);
        }
        return failureCode;
    }

    @Override
    public void visitBattery(BatteryState state) {
    }

    @Override
    public void visitSignal(SignalState state) {
        // Every code is mapped before the comparison, so one unknown code aborts the visit and
        // leaves the stored failures unchanged.
        List failures = (List) event.getItems().stream().map(
                code -> mapFailureCode((Integer) code)).collect(
                Collectors.toList());

        // List equality depends on order, so the same faults in a different order count as a
        // change.
        if (!state.getFailures().equals(failures)) {
            state.setFailures(failures);

            handler.pendingDevices.add(device.getLogicalId());

            Logger2.channel("info_peldevik").log(
                    "[%s] Failures are updated",
                    event.getOrigin());
        }
    }

    /**
     * Static entry point to mapFailureCode, for ValueMapper.
     */
    static FaultCode toFailure(FailureUpdater updater, Integer code) {
        return updater.mapFailureCode(code);
    }
}
