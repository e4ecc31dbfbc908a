/*
 * Turns each field emitted by TagStringWriter into a RealtimeParameter with unique id 0 and
 * appends it to the caller's list, in emission order.
 */
package app.history;

import java.util.List;

public class EntryCollector extends TagStringWriter {

    private final List entries;

    public EntryCollector(List entries) {
        this.entries = entries;
    }

    @Override
    protected void emitField(int id, int type, String value) {
        final RealtimeParameter realtimeParameter = new RealtimeParameter();
        realtimeParameter.uniqueId = 0;
        realtimeParameter.parameterId = id;
        realtimeParameter.value = value;
        realtimeParameter.valueType = type;

        entries.add(realtimeParameter);
    }
}
