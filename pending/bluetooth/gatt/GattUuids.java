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

}
