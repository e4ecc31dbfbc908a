/*
 * Translates between persisted rows and the device domain: DeviceEntity to and from Switcher, and
 * WorkspaceProfileEntity to and from SwitcherController. Each field is paired the same way in both
 * directions, for example entity.level with action 1, entity.updatedAt with action time 1 and
 * entity.createdAt with action time 2.
 */
package app.data;

import device.PhysicalDevice;

import java.util.stream.Collectors;

import java.util.List;

import app.devicesync.DeviceResponseMapper;
import app.devices5.Switcher;
import app.devices5.SwitcherController;

public abstract class EntityMapper {

    public static Switcher toDeviceModel(DeviceEntity entity) {

        return Switcher.builder()

                .setIdentifier(entity.uniqueId)
                .setSwitcherIndex(entity.type)
                .setName(entity.address)
                .setIcon(entity.signal)

                .setAction1(entity.level)
                .setActionTime1(entity.updatedAt)
                .setAction2(entity.status)
                .setActionTime2(entity.createdAt)
                .build();
    }

    /**
     * Host and switcher list come from the arguments, not the entity; each element of devices is
     * converted by DeviceResponseMapper before being set as the switchers.
     */
    public static SwitcherController toProfileModel(
            WorkspaceProfileEntity entity, PhysicalDevice device, List devices) {

        return SwitcherController.builder()

                .setIdentifier(entity.uniqueId)
                .setFriendlyName(entity.title)
                .setHost(device)
                .setPassword(entity.summary)
                .setNotificationEnabled(entity.active)
                .setConfirmationRequiredForTriggering(entity.pinned)

                .setSwitchers((List) devices.stream().map(new DeviceResponseMapper()).collect(Collectors.toList()))
                .build();
    }

    public static WorkspaceProfileEntity toProfileEntity(SwitcherController model) {
        return copyProfileFields(new WorkspaceProfileEntity(), model);
    }

    public static DeviceEntity toDeviceEntity(Switcher model) {
        return copyDeviceFields(new DeviceEntity(), model);
    }

    /**
     * Writes onto the given entity and returns it; profileId and timestamp are never touched, so
     * copying onto a loaded row keeps its stored id.
     */
    public static WorkspaceProfileEntity copyProfileFields(WorkspaceProfileEntity entity, SwitcherController model) {
        entity.uniqueId = model.getLogicalId();
        entity.title = model.getFriendlyName();
        entity.summary = model.getPassword();

        entity.active = model.isNotificationEnabled();
        entity.pinned = model.isConfirmationRequiredForTriggering();
        return entity;
    }

    /**
     * Only the eight mapped fields are written; model and online keep whatever the passed entity
     * already held.
     */
    public static DeviceEntity copyDeviceFields(DeviceEntity entity, Switcher model) {

        entity.uniqueId = model.getLogicalId();
        entity.type = model.getSwitcherIndex();
        entity.address = model.getName();
        entity.signal = model.getIcon();

        entity.level = model.getAction1();
        entity.updatedAt = model.getActionTime1();
        entity.status = model.getAction2();
        entity.createdAt = model.getActionTime2();
        return entity;
    }
}
