/*
 * Static, stateless helpers around Android's GATT classes. They test characteristic properties and
 * build descriptors, characteristics and services. They also copy a characteristic through a
 * Parcel, dump a discovered GATT tree at warn level and estimate the byte size of advertisement
 * data. createCharacteristic is the involved one: it derives CCCD and Extended Properties
 * descriptors from the properties, permissions and descriptors it is given.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.TransportDiscoveryData;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelUuid;

import text.StringUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import logging.Logger2;

public abstract class GattUtils {
    /**
     * Standard Bluetooth 16-bit descriptor and service identifiers placed on the Bluetooth base
     * UUID.
     */
    public static final UUID CHARACTERISTIC_EXTENDED_PROPERTIES_UUID = UUID.fromString("00002900-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID GENERIC_ATTRIBUTE_SERVICE_UUID = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    /**
     * The service data key of a hub's advertisement.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("00009f11-0000-1000-8000-00805f9b34fb");
    public static final UUID USER_DESCRIPTION_UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");

    public static boolean isReadable(BluetoothGattCharacteristic characteristic) {
        // Each check tests property bits and returns false for null. 2 is PROPERTY_READ, 12 is
        // PROPERTY_WRITE_NO_RESPONSE or PROPERTY_WRITE, 8 is PROPERTY_WRITE alone, and 48 is
        // PROPERTY_NOTIFY or PROPERTY_INDICATE.
        return characteristic != null && (characteristic.getProperties() & 2) != 0;
    }

    public static boolean isWritable(BluetoothGattCharacteristic characteristic) {
        return characteristic != null && (characteristic.getProperties() & 12) != 0;
    }

    public static boolean isWritableWithResponse(BluetoothGattCharacteristic characteristic) {
        return characteristic != null && (characteristic.getProperties() & 8) != 0;
    }

    public static boolean hasNotifyOrIndicate(BluetoothGattCharacteristic characteristic) {
        return characteristic != null && (characteristic.getProperties() & 48) != 0;
    }

    public static BluetoothGattDescriptor createDisabledCccDescriptor() {
        // 17 combines PERMISSION_READ and PERMISSION_WRITE, so this CCCD is readable and writable
        // without encryption.
        return createCccDescriptor(17);
    }

    public static BluetoothGattCharacteristic createCharacteristic(UUID uuid, int properties, int permissions, byte[] value, BluetoothGattDescriptor... descriptors) {
        BluetoothGattDescriptor extendedProperties = null;
        boolean hasExtendedProperties = false;
        boolean hasReliableWrite = false;
        boolean hasReliableWriteProperty = false;
        boolean hasCccd = false;
        // One pass sorts the caller's descriptors. A CCCD suppresses the generated one. A User
        // Description with any write permission bit in 112 needs the Writable Auxiliaries bit. A
        // supplied Extended Properties descriptor is reused rather than replaced.
        for (BluetoothGattDescriptor descriptor : descriptors) {
            if (CLIENT_CHARACTERISTIC_CONFIG_UUID.equals(descriptor.getUuid())) {
                hasCccd = true;
            } else if (USER_DESCRIPTION_UUID.equals(descriptor.getUuid()) && (descriptor.getPermissions() & 112) != 0) {
                hasExtendedProperties = true;
            } else if (CHARACTERISTIC_EXTENDED_PROPERTIES_UUID.equals(descriptor.getUuid())) {
                extendedProperties = descriptor;
                hasReliableWrite = true;
            }
        }
        if (hasExtendedProperties) {
            // Bit 1 of the Extended Properties value is Writable Auxiliaries. A new descriptor,
            // readable only, gets {0x02, 0x00}, and a null or wrong-length value is replaced by
            // it. Otherwise bit 1 is ORed into the first byte of the array getValue returns.
            if (extendedProperties == null) {
                extendedProperties = new BluetoothGattDescriptor(CHARACTERISTIC_EXTENDED_PROPERTIES_UUID, 1);
                extendedProperties.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else if (extendedProperties.getValue() == null || extendedProperties.getValue().length != 2) {
                extendedProperties.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                extendedProperties.getValue()[0] = (byte) (extendedProperties.getValue()[0] | 2);
            }
        }
        boolean hasNotifyOrIndicate = (properties & 48) != 0;
        // True when the Extended Properties value has bit 0, Reliable Write, set.
        boolean extendedReliableWrite = extendedProperties != null && extendedProperties.getValue() != null && extendedProperties.getValue().length == 2 && (extendedProperties.getValue()[0] & 1) != 0;
        if (!hasExtendedProperties && !extendedReliableWrite) {
            hasReliableWriteProperty = false;
        } else {
            hasReliableWriteProperty = true;
        }
        // PROPERTY_EXTENDED_PROPS (128) is added whenever Writable Auxiliaries was needed or
        // Reliable Write is set, so the characteristic announces the descriptor it carries.
        int characteristicProperties = hasReliableWriteProperty ? properties | 128 : properties;
        // A caller may pass 128 in properties without any Extended Properties descriptor; a
        // readable one with value {0, 0} is then created.
        if ((characteristicProperties & 128) != 0 && extendedProperties == null) {
            extendedProperties = new BluetoothGattDescriptor(CHARACTERISTIC_EXTENDED_PROPERTIES_UUID, 1);
            extendedProperties.setValue(new byte[]{0, 0});
        }
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, characteristicProperties, permissions);
        if (hasNotifyOrIndicate && !hasCccd) {
            int cccFlags = 0;
            // The generated CCCD follows the characteristic's security. Encrypted read or write (2
            // or 32) gives it both encrypted permissions, 34. MITM read or write (4 or 64) adds
            // both MITM ones, 68. Example: 2|16 gives 34, 4 gives 68, and 1|16 gives 0, which
            // falls back to 17.
            if ((permissions & 2) != 0 || (permissions & 32) != 0) {
                cccFlags = 34;
            }
            if ((permissions & 4) != 0 || (permissions & 64) != 0) {
                cccFlags |= 68;
            }
            // The generated CCCD is added first, then the caller's descriptors in their order,
            // then any Extended Properties descriptor created here.
            c.addDescriptor(cccFlags != 0 ? createCccDescriptor(cccFlags) : createDisabledCccDescriptor());
        }
        for (BluetoothGattDescriptor descriptor : descriptors) {
            c.addDescriptor(descriptor);
        }
        // A caller-supplied Extended Properties descriptor was already added in the loop above,
        // possibly with its value changed, so it is skipped here.
        if (extendedProperties != null && !hasReliableWrite) {
            c.addDescriptor(extendedProperties);
        }
        c.setValue(value);
        return c;
    }

    public static BluetoothGattCharacteristic copyCharacteristic(BluetoothGattCharacteristic source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return copyCharacteristicViaParcel(source);
        }
        return copyCharacteristicLegacy(source);
    }

    public static BluetoothGattCharacteristic copyCharacteristicLegacy(BluetoothGattCharacteristic source) {
        throw new RuntimeException("Not Implemented Yet");
    }

    public static BluetoothGattCharacteristic copyCharacteristicViaParcel(BluetoothGattCharacteristic source) {
        // Serializes the source and rewinds to position 0 so CREATOR reads from the start; the
        // Parcel is recycled once the copy exists.
        Parcel parcel = Parcel.obtain();
        source.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BluetoothGattCharacteristic clone = BluetoothGattCharacteristic.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The copy is pointed at the source's service through the non-public setService method; a
        // reflection failure is only logged and the copy is still returned.
        setServiceReflectively(clone, source.getService());
        return clone;
    }

    public static BluetoothGattDescriptor createCccDescriptor(int permissions) {
        // The new CCCD starts with notifications and indications disabled, value {0x00, 0x00}.
        return createDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID, permissions, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    public static BluetoothGattDescriptor createDescriptor(UUID uuid, int permissions, byte[] value) {
        BluetoothGattDescriptor c = new BluetoothGattDescriptor(uuid, permissions);
        c.setValue(value);
        return c;
    }

    /**
     * The checks above under the names the Boost session uses.
     */
    public static boolean canRead(BluetoothGattCharacteristic characteristic) {
        return isReadable(characteristic);
    }

    public static boolean canWrite(BluetoothGattCharacteristic characteristic) {
        return isWritable(characteristic);
    }

    public static boolean supportsWriteWithResponse(BluetoothGattCharacteristic characteristic) {
        return isWritableWithResponse(characteristic);
    }

    public static boolean canNotify(BluetoothGattCharacteristic characteristic) {
        return hasNotifyOrIndicate(characteristic);
    }

    public static void logMissingServices(String tag, BluetoothGatt gatt) {
        // Logs the entire tree through dumpGattServices; no comparison against expected services
        // is made here.
        dumpGattServices(tag, gatt);
    }

    public static void dumpGattServices(String tag, BluetoothGatt gatt) {
        List<BluetoothGattService> services = gatt.getServices();
        BluetoothDevice device = gatt.getDevice();
        for (BluetoothGattService service : services) {
            // One warn line per service, characteristic and descriptor, indented by level.
            // Properties and permissions print as two hex digits, so properties 18 prints as [12].
            // Null characteristic or descriptor lists are skipped.
            Logger2.tag(tag).warn("[%s] DUMP: service: %s", device.getAddress(), service.getUuid());
            List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
            if (chars != null) {
                for (BluetoothGattCharacteristic c : chars) {
                    Logger2.tag(tag).warn("[%s] DUMP:   characteristic: %s [%02x][%02x]", device.getAddress(), c.getUuid(), Integer.valueOf(c.getProperties()), Integer.valueOf(c.getPermissions()));
                    List<BluetoothGattDescriptor> desc = c.getDescriptors();
                    if (desc != null) {
                        for (BluetoothGattDescriptor d : desc) {
                            Logger2.tag(tag).warn("[%s] DUMP:     descriptor: %s [%02x]", device.getAddress(), d.getUuid(), Integer.valueOf(d.getPermissions()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums bytes per AD structure, each costing a length byte and a type byte plus its payload;
     * null data counts as 0.
     */
    public static int estimateAdvertiseDataSize(BluetoothAdapter adapter, AdvertiseData data, boolean isConnectable) {
        if (data == null) {
            return 0;
        }
        // 3 bytes for the flags structure, counted only when connectable.
        int size = isConnectable ? 3 : 0;
        if (data.getServiceUuids() != null) {
            int uuids16 = 0;
            int uuids32 = 0;
            int uuids128 = 0;
            for (ParcelUuid uuid : data.getServiceUuids()) {
                if (BluetoothUuidUtils.isShortUuid(uuid)) {
                    uuids16++;
                } else if (BluetoothUuidUtils.is32BitUuid(uuid)) {
                    uuids32++;
                } else {
                    uuids128++;
                }
            }
            // Each UUID width present costs one structure: 2 header bytes plus 2, 4 or 16 bytes
            // per UUID. Example: two 16-bit UUIDs and one 128-bit UUID give (2·2+2) + (16+2) = 24,
            // or 27 when connectable.
            if (uuids16 != 0) {
                size += (uuids16 * 2) + 2;
            }
            if (uuids32 != 0) {
                size += (uuids32 * 4) + 2;
            }
            if (uuids128 != 0) {
                size += (uuids128 * 16) + 2;
            }
        }
        // Solicitation UUIDs are counted the same way, but only on Android S and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && data.getServiceSolicitationUuids() != null) {
            int solicited16 = 0;
            int solicited32 = 0;
            int solicited128 = 0;
            for (ParcelUuid solicitedUuid : data.getServiceSolicitationUuids()) {
                if (BluetoothUuidUtils.isShortUuid(solicitedUuid)) {
                    solicited16++;
                } else if (BluetoothUuidUtils.is32BitUuid(solicitedUuid)) {
                    solicited32++;
                } else {
                    solicited128++;
                }
            }
            if (solicited16 != 0) {
                size += (solicited16 * 2) + 2;
            }
            if (solicited32 != 0) {
                size += (solicited32 * 4) + 2;
            }
            if (solicited128 != 0) {
                size += (solicited128 * 16) + 2;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Transport discovery data is counted only on Android 13 (TIRAMISU) and later, each
            // entry as its totalBytes plus 2.
            for (TransportDiscoveryData transportDiscoveryData : data.getTransportDiscoveryData()) {
                size += transportDiscoveryData.totalBytes() + 2;
            }
        }
        for (ParcelUuid serviceDataUuid : data.getServiceData().keySet()) {
            int uuidLength = BluetoothUuidUtils.toUuidBytes(serviceDataUuid).length;
            byte[] serviceData = data.getServiceData().get(serviceDataUuid);
            // Service data costs the UUID byte length from BluetoothUuidUtils, 2 header bytes and
            // the data; a null value counts as empty.
            size += uuidLength + 2 + (serviceData == null ? 0 : serviceData.length);
        }
        for (int i = 0; i < data.getManufacturerSpecificData().size(); i++) {
            byte[] manufacturerData = data.getManufacturerSpecificData().valueAt(i);
            // 4 covers the 2 header bytes and the 2-byte manufacturer id, and the data length is
            // added on top.
            size += 4 + (manufacturerData == null ? 0 : manufacturerData.length);
        }
        if (data.getIncludeTxPowerLevel()) {
            // TX power is one structure: 2 header bytes and 1 value byte.
            size += 3;
        }
        if (data.getIncludeDeviceName()) {
            // The adapter's current name is counted in chars, and a null name counts as empty;
            // "Hub 1" adds 2 + 5 = 7.
            return size + 2 + StringUtils.nullToEmpty(adapter.getName()).length();
        }
        return size;
    }

    public static BluetoothGattService createService(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        // Type 0 is SERVICE_TYPE_PRIMARY; characteristics are added in the order given.
        BluetoothGattService service = new BluetoothGattService(uuid, 0);
        for (BluetoothGattCharacteristic c : characteristics) {
            service.addCharacteristic(c);
        }
        return service;
    }

    private static void setServiceReflectively(BluetoothGattCharacteristic characteristic, BluetoothGattService service) {
        // Reflection is skipped when the copy already points at the same service instance.
        if (characteristic.getService() != service) {
            try {
                Method m = characteristic.getClass().getDeclaredMethod("setService", new Class[]{BluetoothGattService.class});
                m.setAccessible(true);
                m.invoke(characteristic, new Object[]{service});
            } catch (Exception e) {
                Logger2.error(e, "Setting service has failed");
            }
        }
    }
}
