package app.fenvivio;

import app.battery.TemperatureLevel;
import app.braromex.ControllerState;
import device.DeviceCategory;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Charge controller entity with a load port: the wrapped device entity gives identity and link
 * state, the rest are formatted readings and the load-port state.
 */
@Builder
@Getter
@EqualsAndHashCode
public class PeldevikEntity implements VisitableDevice {
    private final PeldevikDeviceEntity deviceEntity;
    private final String amperageFormatted;
    private final String batteryVoltageFormatted;
    private final String solarPanelVoltageFormatted;
    private final String loadAmperageFormatted;
    private final ControllerState chargingState;
    private final String temperatureFormatted;
    private final TemperatureLevel temperatureLevel;
    private final boolean loadPortEnabled;
    private final boolean isLoadPortAllowed;
    /**
     * Set while a load command for this controller is on its way; not part of the readings.
     */
    @Setter
    @EqualsAndHashCode.Exclude
    private boolean loadPortSyncing;

    /**
     * Behind a multiplexer either the hub link or the device link counts, otherwise only the
     * device link.
     */
    @Override
    public boolean needsAttention() {
        if (deviceEntity.isMultiplexer())
            return NetworkStates.isEitherActive(deviceEntity.getHubConnectivityStatus(), deviceEntity.getConnectivityStatus());
        return NetworkStates.isActive(deviceEntity.getConnectivityStatus());
    }

    @Override
    public String getLabel() {
        return deviceEntity.getUniqueId();
    }

    @Override
    public DeviceCategory getDeviceType() {
        return DeviceCategory.PeldevikController;
    }

    @Override
    public void accept(DeviceVisitor visitor) {
        visitor.visitMultiplexerEntity(this);
    }

    public String getDisplayName() {
        return deviceEntity.getDisplayName();
    }
}
