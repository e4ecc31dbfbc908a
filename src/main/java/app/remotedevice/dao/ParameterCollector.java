/*
 * Turns each field that the TagStringWriter base emits into an unsaved DeviceDataParameter,
 * appended to a list the caller supplies.
 */
package app.remotedevice.dao;

import app.history.TagStringWriter;

import java.util.List;

public final class ParameterCollector extends TagStringWriter {
    private final List<DeviceDataParameter> parameters;

    public ParameterCollector(List<DeviceDataParameter> parameters) {
        this.parameters = parameters;
    }

    /**
     * id is 0 and dataId is left at 0. upsert later assigns dataId, and the insert generates
     * unique_id.
     */
    @Override
    protected void emitField(int key, int valueType, String value) {
        var parm = new DeviceDataParameter();
        parm.id = 0;
        parm.parameterId = key;
        parm.value = value;
        parm.valueType = valueType;
        parameters.add(parm);
    }
}
