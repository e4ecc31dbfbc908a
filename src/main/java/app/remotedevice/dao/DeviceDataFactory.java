/*
 * Converts between DeviceEvent domain objects and stored rows. For saving, toDeviceData builds the
 * reading row, and collectParameters walks a Mergeable with ParameterCollector to produce the
 * parameter rows. For loading, buildDevice picks an empty attribute object for the
 * PhysicalDeviceType and fills it from stored parameters through ParameterVisitor.
 */
package app.remotedevice.dao;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.Mergeable;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;

import device.PhysicalDeviceType;
import device.events2.DeviceEvent;

import util.ListUtils;

import model.AssociationId;

import java.util.List;

public abstract class DeviceDataFactory {
    /**
     * accept dispatches to the visitor method that matches the concrete attribute class.
     */
    private static void applyParameters(Mergeable mergeable, List<DeviceDataParameter> parameters) {
        mergeable.accept(new ParameterVisitor(parameters));
    }

    /**
     * The type must be one of those that createStrategy handles; any other type throws
     * IllegalStateException.
     */
    public static DeviceEvent buildDevice(DeviceData dev, PhysicalDeviceType type, List<DeviceDataParameter> parameters) {
        return DeviceEvent.of(
                AssociationId.valueOf(dev.deviceId),
                dev.timestamp,
                createStrategy(type, parameters)
        );
    }

    private static Mergeable createStrategy(PhysicalDeviceType deviceType, List<DeviceDataParameter> parameters) {
        Mergeable value;
        // Peldevik and BlackPeldevik share one attribute class; any other type throws
        // IllegalStateException, so its stored data cannot be rebuilt.
        switch (deviceType) {
            case Peldevik, BlackPeldevik -> value = new PeldevikAttributes();
            case Voltmeter -> value = new VoltmeterAttributes();
            case ValbeVex -> value = new SmartBatAttributes();
            case SmartLiBms -> value = new SmartLiAttributes();
            case SmartSwitcher -> value = new SwitcherAttributes();
            case ZalrevelPir -> value = new PirRecord();
            case PeldevikBoost -> value = new ExtendedRecord();
            default -> throw new IllegalStateException("Unexpected value: " + deviceType);
        }
        // Parameters are applied to the fresh object after construction. An empty list leaves it
        // with its initial state.
        applyParameters(value, parameters);
        return value;
    }

    public static DeviceData toDeviceData(DeviceEvent dev) {
        var res = new DeviceData();
        // The id is 0 so that upsert resolves the row by deviceId, reusing an existing row or
        // inserting a new one.
        res.id = 0;
        res.deviceId = dev.getId().getValue();
        res.timestamp = dev.getTimestamp();
        return res;
    }

    public static List<DeviceDataParameter> collectParameters(Mergeable dev) {
        // The collector appends one unsaved parameter row per field it emits, to this new list.
        var res = ListUtils.<DeviceDataParameter>newList();
        dev.accept(new ParameterCollector(res));
        return res;
    }
}
