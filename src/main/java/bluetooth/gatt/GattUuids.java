package bluetooth.gatt;

import android.os.ParcelUuid;

import com.gallarex.btbattery.bluetooth.impl.GattUtils;

import java.util.UUID;

/**
 * Interface fields are implicitly public static final, so these are shared constants.
 */
public interface GattUuids {

    UUID mainServiceUuid = UUID.fromString("9f220000-8797-4f94-85a5-76c7bccb7575");
    UUID voltageCharUuid = UUID.fromString("9f220001-8797-4f94-85a5-76c7bccb7575");
    UUID currentCharUuid = UUID.fromString("9f220002-8797-4f94-85a5-76c7bccb7575");
    UUID socCharUuid = UUID.fromString("9f220003-8797-4f94-85a5-76c7bccb7575");
    UUID tempCharUuid = UUID.fromString("9f220004-8797-4f94-85a5-76c7bccb7575");
    UUID alarmCharUuid = UUID.fromString("9f220005-8797-4f94-85a5-76c7bccb7575");

    /**
     * Within each group the characteristics share the service UUID and differ only in the last
     * digits of the first block.
     */
    UUID configServiceUuid = UUID.fromString("9f330000-8797-4f94-85a5-76c7bccb7575");
    UUID configCharUuid1 = UUID.fromString("9f330001-8797-4f94-85a5-76c7bccb7575");
    UUID configCharUuid2 = UUID.fromString("9f330002-8797-4f94-85a5-76c7bccb7575");
    UUID configCharUuid3 = UUID.fromString("9f330003-8797-4f94-85a5-76c7bccb7575");

    /**
     * Wraps GattUtils.SERVICE_UUID, not mainServiceUuid, for Android APIs that take a ParcelUuid.
     */
    ParcelUuid parcelServiceUuid = new ParcelUuid(GattUtils.SERVICE_UUID);

    UUID logServiceUuid = UUID.fromString("9f440000-8797-4f94-85a5-76c7bccb7575");
    UUID logCharUuid = UUID.fromString("9f440001-8797-4f94-85a5-76c7bccb7575");

    /**
     * The services of a phone acting as a hub: the same layout as a multiplexer's, so that a
     * client reads both alike. The placeholder holds no version, which a client refuses.
     */
    UUID SERVICE_HUB = mainServiceUuid;
    UUID CHAR_HUB_INDICATION = voltageCharUuid;
    UUID CHAR_HUB_NOTIFY = currentCharUuid;
    UUID CHAR_HUB_CONTROL = socCharUuid;
    UUID CHAR_HUB_PLACEHOLDER = tempCharUuid;
    UUID CHAR_HUB_VERSION = alarmCharUuid;
    UUID SERVICE_DEVICES = configServiceUuid;
    UUID CHAR_DEVICE_RESPONSE = configCharUuid1;
    UUID CHAR_DEVICE_REQUEST = configCharUuid2;
    UUID CHAR_DEVICE_EVENTS = configCharUuid3;
    UUID SERVICE_NAME = logServiceUuid;
    UUID CHAR_NAME = logCharUuid;

    /**
     * The hub's advertisement carries its hub id as service data under this UUID.
     */
    ParcelUuid SERVICE_DATA_HUB_ID = parcelServiceUuid;

}
