/*
 * Holds one row of multiplexed_devices as public mutable fields that DeviceDao binds and fills
 * column by column, and converts a device category to and from its stored integer code through an
 * immutable two-way map.
 */
package app.devices;

import device.DeviceCategory;

import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.BiMap;

public class DeviceEntity {

  public long id;

  public DeviceCategory type;

  public String localId;

  public String remoteId;

  public String name;

  public boolean isSilenced;

  // The hub this device is "connected" to
  public long hubId;

  public static abstract class DeviceTypeConverter {
    // Bidirectional mapping between device categories and their stored integer codes
    private static final BiMap typeMap = ImmutableBiMap.builder()
        .put(DeviceCategory.Battery,               0)
        .put(DeviceCategory.PeldevikController,     1)
        .put(DeviceCategory.Switcher,              2)
        .put(DeviceCategory.Voltmeter,             3)
        .put(DeviceCategory.ZalrevelPir,           4)
        .build();

    /**
     * Returns null both for a null key and for a code absent from the map; for example, 2 gives
     * Switcher while 9 gives null.
     */
    public static DeviceCategory toDeviceType(Integer key) {
      return key == null ? null : (DeviceCategory) typeMap.inverse().get(key);
    }

    public static Integer toInteger(DeviceCategory value) {
      return value == null ? null : (Integer) typeMap.get(value);
    }
  }
}
