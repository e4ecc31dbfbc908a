/*
 * Turns a PhysicalDevice into a VoltmeterDevice by delegating each apply call to
 * HubScanManager.matchFor, with the HubScanManager held in the field.
 */
package app.bluetooth.hubs;

import device.PhysicalDevice;

import java.util.function.Function;

import app.voltmeter3.VoltmeterDevice;

public final class PacketDecodeFunction implements Function<PhysicalDevice, VoltmeterDevice> {

    public final HubScanManager decoder;

    public PacketDecodeFunction(HubScanManager decoder) {
        this.decoder = decoder;
    }

    @Override
    public final VoltmeterDevice apply(PhysicalDevice device) {
        return HubScanManager.matchFor(decoder, device);
    }

}
