/*
 * Builds a HubEntity for a HubDevice from the hub's identifier and device name, plus each
 * multiplexed device converted through the injected converter in the hub's list order.
 */
package app.device.mapping;

import app.convert.Converter;
import app.devices4.DeviceEntity;
import app.devices4.HubEntity;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;

import java.util.stream.Collectors;

import java.util.List;

public final class GroupMapper
        implements Converter {

    private final Converter converter;

    public GroupMapper(Converter converter) {
        this.converter = converter;
    }

    /**
     * The converter must produce DeviceEntity values, since the collected list is cast unchecked;
     * an empty input gives an empty list.
     */
    private List<DeviceEntity> mapDeviceInfos(final List<MultiplexedDevice> devices) {
        return (List<DeviceEntity>) devices.stream()
                .map(new DeviceInfoFunction(converter))
                .collect(Collectors.toList());
    }

    @Override
    public Object convert(Object in) {
        return toGroupInfo((HubDevice) in);
    }

    public HubEntity toGroupInfo(final HubDevice in) {
        return HubEntity
                .builder()
                .uniqueId(in.getHubDeviceId())
                .name(in.getDevice().getName())
                .devices(mapDeviceInfos(in.getDevices()))
                .build();
    }
}
