/*
 * Picks the integer type code used for a physical device. Most device types map directly to a
 * fixed number. PeldevikBoost first needs its controller, looked up in the ControllerService by
 * device identifier and otherwise through the hub registry's logical id. A string derived from
 * that controller is then matched with findFirstMatch and mapped to the code through a chain of
 * functions. Separately, computeHeType maps a boost device's controller type setting of 0 or 1 to
 * 8 or 9.
 */
package com.gallarex.btbattery.network;

import app.device.ControllerStatusMapper;
import app.braromex.PeldevikBoostSettings;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;

import device.DeviceCategory;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.Optional;

public final class DeviceTypeResolver {
    private final ControllerService deviceStore;
    private final DeviceRepository hubRegistry;

    public DeviceTypeResolver(ControllerService deviceStore, DeviceRepository hubRegistry) {
        this.deviceStore = deviceStore;
        this.hubRegistry = hubRegistry;
    }

    private static IllegalArgumentException incorrectDeviceException(PhysicalDevice device) {
        return new IllegalArgumentException("Incorrect device: " + device.identifier());
    }

    /**
     * A controller type of 0 gives 8 and 1 gives 9. Any other value throws
     * IllegalArgumentException naming that value.
     */
    private static Integer computeHeType(PeldevikBoostSettings device) {
        final Integer controllerType;

        switch (device.getControllerType()) {
            case 0:
                controllerType = 8;
                break;

            case 1:
                controllerType = 9;
                break;

            default:
                throw new IllegalArgumentException("Incorrect HE type: " + device.getControllerType());
        }

        return controllerType;
    }

    /**
     * Public entry point with exactly the behaviour of computeHeType.
     */
    public static Integer resolveHeType(PeldevikBoostSettings device) {
        return computeHeType(device);
    }

    /**
     * Returns a fixed code for each device type: 1 to 7, with SmartLiBms as 4. For PeldevikBoost
     * the code is derived from its linked controller instead.
     */
    public int resolveDeviceType(PhysicalDevice device) {
        final Integer type;

        if (device.type() == PhysicalDeviceType.PeldevikBoost) {
            // The store is searched by the device's own identifier first. A hit is cast to
            // PeldevikController, so an entry of another class there throws ClassCastException.
            Optional controllerFuture = deviceStore.findCategory(device.identifier());
            PeldevikController controller;

            if (controllerFuture.isPresent()) {
                controller = (PeldevikController) controllerFuture.get();
            } else {
                // Fall back to the controller the hub registry links to this device
                Optional hubDevice = hubRegistry.findById(device.identifier());
                // controller stays null unless a PeldevikController hub entry leads to a stored
                // controller. A null controller empties the chain below, which ends in
                // incorrectDeviceException.
                controller = null;

                if (!hubDevice.isEmpty()) {
                    DeviceRepository.LogicalDeviceData entry = (DeviceRepository.LogicalDeviceData) hubDevice.get();

                    // Only a hub entry of the PeldevikController category is used. Its logicalId is
                    // the key into the device store.
                    if (entry.getType() == DeviceCategory.PeldevikController) {
                        // A missing named key becomes null through orElse and takes the same
                        // failure path as finding no hub entry.
                        controller = (PeldevikController) deviceStore.findNamedKey(entry.getLogicalId()).orElse(null);
                    }
                }
            }

            // Each step runs only when the previous one produced a value, and Optional.map turns a
            // null result into empty. ModelLookupFunction casts its input to String, so
            // ControllerStatusMapper's result must be a String, and flatMap requires
            // findFirstMatch to return an Optional. An empty result at any step throws
            // IllegalArgumentException naming the device identifier.
            Optional<Integer> controllerType = Optional.ofNullable(controller)
                    .map(new ControllerStatusMapper())
                    .flatMap(new ModelLookupFunction(deviceStore))
                    .map(new ControllerTypeMapper());
            return controllerType.orElseThrow(() -> incorrectDeviceException(device));
        } else {
            final PhysicalDeviceType deviceType = device.type();

            // PeldevikBoost has already returned above and never reaches this switch. Any type
            // without a case throws IllegalArgumentException.
            switch (deviceType) {
                case ValbeVex:
                    type = 1;
                    break;

                case Peldevik:
                    type = 2;
                    break;

                case BlackPeldevik:
                    type = 3;
                    break;

                case SmartSwitcher:
                    type = 5;
                    break;

                case Voltmeter:
                    type = 6;
                    break;

                case ZalrevelPir:
                    type = 7;
                    break;

                case SmartLiBms:
                    type = 4;
                    break;

                default:
                    throw new IllegalArgumentException("Incorrect type: " + device.type());
            }
        }

        return type;
    }
}
