/*
 * Feeds a batch of realtime parameters into device attribute objects. The visitor is built over a
 * list, and the visit method that the attributes object selects walks that list in order. It
 * passes each parameter's id, value type and value to the matching apply helper inherited from
 * TagValueParser. Entries are applied one by one, so an id that appears twice is applied twice,
 * with the later value last.
 */
package app.history;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;

import java.util.List;

public class EntryBatchVisitor extends TagValueParser {

    /**
     * Raw list that must hold only RealtimeParameter objects; each visit casts every element, so
     * any other type throws ClassCastException partway through, after earlier entries were already
     * applied.
     */
    private final List entries;

    /**
     * Keeps the caller's list reference rather than a copy, so entries added to it before a visit
     * are included.
     */
    public EntryBatchVisitor(List entries) {
        this.entries = entries;
    }

    @Override
    public void visitSwitcher(SwitcherAttributes timeAttributes) {
        // An empty list leaves the attributes unchanged.
        for(Object entry : entries){
            RealtimeParameter realtimeParameter = (RealtimeParameter) entry;

            applyTimeValues(timeAttributes, realtimeParameter.parameterId, realtimeParameter.valueType, realtimeParameter.value);
        }
    }

    @Override
    public void visitVoltmeter(VoltmeterAttributes genericFieldAttributes) {
        for(Object entry : entries) {
            RealtimeParameter realtimeParameter = (RealtimeParameter) entry;

            applyIndexedValues(genericFieldAttributes, realtimeParameter.parameterId, realtimeParameter.valueType, realtimeParameter.value);
        }
    }

    @Override
    public void visitPeldevik(PeldevikAttributes map) {
        for(Object entry : entries) {
            RealtimeParameter realtimeParameter = (RealtimeParameter) entry;

            applyMetaValues(map, realtimeParameter.parameterId, realtimeParameter.valueType, realtimeParameter.value);
        }
    }

    @Override
    public void visitSmartBat(SmartBatAttributes extendedRecords) {
        for(Object entry : entries) {
            RealtimeParameter realtimeParameter = (RealtimeParameter) entry;

            applyRangeValues(extendedRecords, realtimeParameter.parameterId, realtimeParameter.valueType, realtimeParameter.value);
        }

    }

    @Override
    public void visitSmartLi(SmartLiAttributes indices) {
        for(Object entry : entries) {
            RealtimeParameter realtimeParameter = (RealtimeParameter) entry;

            applyListValues(indices, realtimeParameter.parameterId, realtimeParameter.valueType, realtimeParameter.value);
        }
    }

    /**
     * Extended records go through the long-keyed helper, unlike PIR records below, which use the
     * keyed one.
     */
    @Override
    public void visitExtended(ExtendedRecord extendedFieldAttributes) {
        for(Object entry : entries) {
            RealtimeParameter realtimeParameter = (RealtimeParameter) entry;

            applyLongKeyedValues(extendedFieldAttributes, realtimeParameter.parameterId, realtimeParameter.valueType, realtimeParameter.value);
        }
    }

    @Override
    public void visitPir(PirRecord extendedFieldAttributes) {
        for(Object entry : entries) {
            RealtimeParameter realtimeParameter = (RealtimeParameter) entry;

            applyKeyedValues(extendedFieldAttributes, realtimeParameter.parameterId, realtimeParameter.valueType, realtimeParameter.value);
        }
    }
}
