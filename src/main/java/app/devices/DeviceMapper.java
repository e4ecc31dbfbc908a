package app.devices;

import app.device.store.PhysicalDevice;
import app.device.store.PhysicalDeviceMapper;
import app.devicesync.DeviceMapFunction;
import app.hub.HubDevice;
import app.hub.HubDeviceId;
import app.hub.HubRemoteId;
import app.hub.MultiplexedDevice;
import app.pir2.PirMapper;
import app.voltmeter.VoltmeterMapper;

import device.DeviceCategory;
import device.HostedDevice;

import java.util.List;
import java.util.stream.Collectors;

public abstract class DeviceMapper {
  /**
   * Produces the stored form of a hosted device's logical id for its own category.
   */
  private static String readingValue(HostedDevice physicalDevice) {
    return toStoredValue(physicalDevice.getLogicalId(), physicalDevice.getCategory());
  }

  /**
   * Battery, PeldevikController and Switcher keep their key as is. ZalrevelPir and Voltmeter keys are
   * parsed to a number and stored in decimal; for example, a parsed id of 42 is stored as "42".
   * Any other category throws.
   */
  public static String toStoredValue(String key, DeviceCategory category) {
    long id;

    switch (category) {
      default:
        throw new RuntimeException("Not Implemented Yet");
      case Battery:
      case PeldevikController:
      case Switcher:
        return key;
      case ZalrevelPir:
        id = PirMapper.parseDeviceId(key);
        break;
      case Voltmeter:
        id = VoltmeterMapper.parseVoltmeterId(key);
        break;
    }

    return String.valueOf(id);
  }

  /**
   * Combines a stored hub-device record, its physical device and its device rows; a null hubId on
   * the record yields a null domain hub id.
   */
  public static HubDevice toDomainDevice(app.devices.HubDevice deviceRecord, PhysicalDevice physicalDevice, List<DeviceEntity> devices) {
    return HubDevice.builder()
        .hubDeviceId(HubDeviceId.of(deviceRecord.id))
        .device(PhysicalDeviceMapper.toDomain(physicalDevice))
        .devices((List) devices.stream()
            .map(new DeviceMapFunction())
            .collect(Collectors.toList())
        )
        .hubId(deviceRecord.hubId != null ? HubRemoteId.of(deviceRecord.hubId) : null)
        .build();
  }

  /**
   * Reverses the stored local id to the raw identifier, so a non-numeric stored id for ZalrevelPir
   * or Voltmeter throws here.
   */
  public static MultiplexedDevice toDomainSensor(DeviceEntity device) {
    return MultiplexedDevice.builder()
        .identifier(toRawValue(device.localId, device.type))
        .type(device.type)
        .name(device.name)
        .remoteId(device.remoteId)
        .isSilenced(device.isSilenced)
        .build();
  }

  public static app.devices.HubDevice toDeviceRecord(HubDevice hubDevice) {
    return fillRecord(new app.devices.HubDevice(), hubDevice);
  }

  /**
   * The new entity keeps the default id 0 and isSilenced false, so inserting it through DeviceDao
   * lets the table choose the id.
   */
  public static DeviceEntity newRecord(HostedDevice device, String remoteId, String name, long hubId) {
    return fillEntity(new DeviceEntity(), device, remoteId, name, hubId);
  }

  /**
   * Overwrites the record's id, deviceId and hubId from the domain object and returns the same
   * record it was given.
   */
  public static app.devices.HubDevice fillRecord(app.devices.HubDevice deviceRecord, HubDevice hubDevice) {
    deviceRecord.id = hubDevice.getHubDeviceId().getId();
    deviceRecord.deviceId = hubDevice.getDevice().identifier().getValue();
    deviceRecord.hubId = hubDevice.getHubId() != null ? hubDevice.getHubId().getId() : null;
    return deviceRecord;
  }

  /**
   * Leaves id and isSilenced unchanged, so refilling an existing entity keeps its row key and
   * silence flag.
   */
  public static DeviceEntity fillEntity(DeviceEntity device, HostedDevice physicalDevice, String remoteId, String name, long hubId) {
    device.localId = readingValue(physicalDevice);
    device.type = physicalDevice.getCategory();
    device.hubId = hubId;
    device.name = name;
    device.remoteId = remoteId;
    return device;
  }

  /**
   * Reverses toStoredValue for the same categories. For ZalrevelPir and Voltmeter, a key that is not
   * a decimal long makes Long.parseLong throw NumberFormatException.
   */
  public static String toRawValue(String key, DeviceCategory category) {
    switch (category) {
      default:
        throw new RuntimeException("Not Implemented Yet");

      case Battery:
      case PeldevikController:
      case Switcher:
        return key;
      case ZalrevelPir:
        return PirMapper.formatDeviceId(Long.parseLong(key));
      case Voltmeter:
        return VoltmeterMapper.formatVoltmeterId(Long.parseLong(key));
    }
  }
}
