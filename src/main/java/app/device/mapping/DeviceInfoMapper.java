/*
 * Turns a MultiplexedDevice into a DeviceEntity with its identifier, a display name and a shown
 * flag. The name comes from the store that matches the device's type: battery, voltmeter, switcher
 * or PeldevikController, each queried with the multiplexed device's identifier. A missing backing
 * device or any other type throws IllegalStateException, so a conversion only succeeds once the
 * typed device record exists.
 */
package app.device.mapping;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.convert.Converter;
import app.devices4.DeviceEntity;
import app.devices5.SwitcherController;
import app.devices5.DeviceRepository;
import app.hub.MultiplexedDevice;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;

import java.util.Optional;

/**
 * Maps a MultiplexedDevice to a DeviceEntity named after its backing logical device.
 */
public final class DeviceInfoMapper
        implements Converter {

    private final BatteryStore logicalDevices;
    private final ProfileService voltmeters;
    private final DeviceRepository switchers;
    private final ControllerService peldevikDevices;

    public DeviceInfoMapper(BatteryStore logicalDevices,
                            ControllerService peldevikDevices,
                            DeviceRepository switchers,
                            ProfileService voltmeters) {
        this.logicalDevices = logicalDevices;
        this.peldevikDevices = peldevikDevices;
        this.switchers = switchers;
        this.voltmeters = voltmeters;
    }

    /**
     * Every branch follows the same rule: look up the typed record by the multiplexed identifier,
     * fail if it is absent, and yield its display name. For example, a Voltmeter entry is resolved
     * through ProfileService.findProfileByName, not through BatteryStore.
     */
    private String getDeviceName(MultiplexedDevice logicalDevice) {
        return switch (logicalDevice.getType()) {
            case Battery -> {
                Optional<BatteryDevice> physicalDevice = logicalDevices.findDeviceInProfile(logicalDevice.getIdentifier());
                if (!physicalDevice.isPresent()) {
                    throw new IllegalStateException("Logical device is not created for multiplexed device");
                }
                BatteryDevice sourceDevice = physicalDevice.get();
                yield sourceDevice.getDisplayName();
            }

            case Voltmeter -> {
                Optional<VoltmeterDevice> physicalDevice = voltmeters.findProfileByName(logicalDevice.getIdentifier());
                if (!physicalDevice.isPresent()) {
                    throw new IllegalStateException("Logical device is not created for multiplexed device");
                }
                VoltmeterDevice sourceDevice = physicalDevice.get();
                yield sourceDevice.getDisplayName();
            }

            case Switcher -> {
                Optional<SwitcherController> physicalDevice = this.switchers.findSwitcherFor(logicalDevice.getIdentifier());
                if (!physicalDevice.isPresent()) {
                    throw new IllegalStateException("Logical device is not created for multiplexed device");
                }

                SwitcherController data = physicalDevice.get();
                yield data.getDisplayName();
            }

            case PeldevikController -> {
                Optional<PeldevikController> physicalDevice = peldevikDevices.findNamedKey(logicalDevice.getIdentifier());
                if (!physicalDevice.isPresent()) {
                    throw new IllegalStateException("Logical device is not created for multiplexed device");
                }
                PeldevikController sourceDevice = physicalDevice.get();
                yield sourceDevice.getDisplayName();

            }
            // Types without a branch here cannot be named, so they abort the conversion instead of
            // producing an unnamed entity.
            default ->
                    throw new IllegalStateException("Unsupported device type: " + logicalDevice.getType());
        };
    }


    @Override
    public Object convert(Object in) {
        // Input must be a MultiplexedDevice; the cast fails otherwise.
        return toDeviceInfo((MultiplexedDevice) in);
    }

    /**
     * The name is resolved before build, so a missing backing device throws and no entity is
     * produced. isShown is the inverse of the silenced flag, so a silenced device yields isShown
     * false.
     */
    public DeviceEntity toDeviceInfo(final MultiplexedDevice hub) {
        return DeviceEntity
                .builder()
                .uniqueId(hub.getIdentifier())
                .name(getDeviceName(hub))
                .isShown(!hub.isSilenced())
                .build();
    }
}
