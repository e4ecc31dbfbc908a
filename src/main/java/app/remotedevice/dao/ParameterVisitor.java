/*
 * Replays stored parameter rows into an attribute object. Each visit method handles one attribute
 * class and passes every row's parameterId, valueType and value, in list order, to the
 * TagValueParser helper for that class. DeviceDataFactory creates the visitor with a row list and
 * hands it to Mergeable.accept.
 */
package app.remotedevice.dao;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;

import app.history.TagValueParser;

import java.util.List;

public class ParameterVisitor extends TagValueParser {
    private final List<DeviceDataParameter> parameters;

    /**
     * The list is kept by reference and is read only when a visit method runs.
     */
    public ParameterVisitor(List<DeviceDataParameter> parameters) {
        this.parameters = parameters;
    }

    @Override
    public void visitSwitcher(SwitcherAttributes dev) {
        // Rows are applied in list order. When two rows share a parameterId, the later one is
        // applied after the earlier one.
        for (var parm : parameters) {
            applyTimeValues(dev, parm.parameterId, parm.valueType, parm.value);
        }
    }

    @Override
    public void visitVoltmeter(VoltmeterAttributes dev) {
        for (var parm : parameters) {
            applyIndexedValues(dev, parm.parameterId, parm.valueType, parm.value);
        }
    }

    @Override
    public void visitPeldevik(PeldevikAttributes dev) {
        // DeviceDataFactory uses PeldevikAttributes for both the Peldevik and BlackPeldevik types,
        // so both types come through here.
        for (var parm : parameters) {
            applyMetaValues(dev, parm.parameterId, parm.valueType, parm.value);
        }
    }

    @Override
    public void visitSmartBat(SmartBatAttributes dev) {
        for (var parm : parameters) {
            applyRangeValues(dev, parm.parameterId, parm.valueType, parm.value);
        }
    }

    @Override
    public void visitSmartLi(SmartLiAttributes dev) {
        for (var parm : parameters) {
            applyListValues(dev, parm.parameterId, parm.valueType, parm.value);
        }
    }

    @Override
    public void visitExtended(ExtendedRecord dev) {
        for (var parm : parameters) {
            applyLongKeyedValues(dev, parm.parameterId, parm.valueType, parm.value);
        }
    }

    @Override
    public void visitPir(PirRecord dev) {
        // When the list is empty, no helper is called and dev stays unchanged. The same holds for
        // every visit method.
        for (var parm : parameters) {
            applyKeyedValues(dev, parm.parameterId, parm.valueType, parm.value);
        }
    }
}
