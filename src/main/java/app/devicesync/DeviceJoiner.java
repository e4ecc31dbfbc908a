/*
 * Raw Function that DeviceManager.getAll uses in a flatMap. Each input is cast to DeviceData and
 * joined against three lookup maps through DeviceManager.pairRecordsOf, giving a stream of zero or
 * one entry/event pair.
 */
package app.devicesync;

import app.device.store.PhysicalDevice;

import app.remotedevice.dao.DeviceConfig;
import app.remotedevice.dao.DeviceData;
import app.remotedevice.dao.DeviceDataParameter;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class DeviceJoiner implements Function {

    /**
     * Parameter lists keyed by the DeviceData id they belong to; configs below are keyed by
     * deviceId and physical devices by uuid.
     */
    public final Map<Long, List<DeviceDataParameter>> hubsById;
    public final Map<Long, DeviceConfig> devicesById;
    public final Map<Long, PhysicalDevice> linksById;

    public DeviceJoiner(Map hubsById, Map devicesById, Map linksById) {
        this.hubsById = hubsById;
        this.devicesById = devicesById;
        this.linksById = linksById;
    }

    @Override
    public final Object apply(Object input) {
        return DeviceManager.pairRecordsOf(this.hubsById, this.devicesById, this.linksById, (DeviceData) input);
    }
}
