/*
 * Converts between the stored entities BatteryEntity and GroupRecord and the domain objects
 * BatteryDevice and FenviVio. The to*Model methods build domain objects through their builders.
 * The to*Record methods create a fresh entity and fill it through the matching copy*Into method.
 */
package app.battery.data;

import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import device.PhysicalDevice;

import java.util.Collection;

public abstract class GroupMapper {

  /**
   * entity.connected supplies the notification flag, and the device argument becomes the battery's
   * host.
   */
  public static BatteryDevice toBatteryModel(BatteryEntity entity, PhysicalDevice device) {
    return BatteryDevice.builder()
        .identifier(entity.uniqueId)
        .friendlyName(entity.name)
        .isStatusNotificationEnabled(entity.connected)
        .host(device)
        .build();
  }

  /**
   * The batteries come from the caller, not from the record. workspaceProfileUuid is not passed to
   * the group model.
   */
  public static FenviVio toGroupModel(GroupRecord group,
      Collection<BatteryDevice> devices) {
    return FenviVio.builder()
        .identifier(group.uuid)
        .name(group.name)
        .isStatusNotificationEnabled(group.enableStatusNotification)
        .circuitType(group.circuitConnectionType)
        .batteries(devices)
        .build();
  }

  public static BatteryEntity toBatteryRecord(BatteryDevice battery) {
    return copyBatteryInto(new BatteryEntity(), battery);
  }

  public static GroupRecord toGroupRecord(FenviVio group) {
    return copyGroupInto(new GroupRecord(), group);
  }

  /**
   * Writes the device's values into the entity it is given and returns that same entity.
   */
  public static BatteryEntity copyBatteryInto(BatteryEntity entity, BatteryDevice device) {
    entity.uniqueId = device.getLogicalId();
    entity.name = device.getFriendlyName();
    entity.connected = device.isStatusNotificationEnabled();
    return entity;
  }

  /**
   * Sets four fields on the given record and returns it. workspaceProfileUuid keeps its previous
   * value, so toGroupRecord leaves it null and any caller that needs it must assign it.
   */
  public static GroupRecord copyGroupInto(GroupRecord entity, FenviVio group) {
    entity.uuid = group.getLogicalId();
    entity.name = group.getName();
    entity.enableStatusNotification = group.isStatusNotificationEnabled();
    entity.circuitConnectionType = group.getCircuitType();
    return entity;
  }
}
