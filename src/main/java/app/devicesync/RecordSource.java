/*
 * Stores and reads historical device data through a TagGroup. find loads the members of an
 * association and turns each into HistoricalData via RecordConverter, which calls back into
 * convertRecord to fetch that row's children. save does the reverse, splitting a record into its
 * main row and the entries a visitor collects. The other methods pass the association id straight
 * to the TagGroup.
 */
package app.devicesync;

import app.device.attributes.HistoricalData;
import app.device.attributes.Store;

import app.history.EntryCollector;
import app.history.ProtocolMappings;
import app.history.RealtimeData;
import app.history.TagGroup;

import device.PhysicalDeviceType;

import com.google.common.collect.Lists;

import java.util.stream.Collectors;

import model.AssociationId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class RecordSource implements Store {

    private final TagGroup source;

    public RecordSource(TagGroup source) {
        this.source = source;
    }

    public static HistoricalData convertRecordWith(RecordSource recordSource, PhysicalDeviceType type, RealtimeData data) {
        return recordSource.convertRecord(type, data);
    }

    private HistoricalData convertRecord(PhysicalDeviceType type, RealtimeData data) {
        // Children are keyed by the row id of the parent RealtimeData, so each converted member
        // costs one extra lookup.
        List children = source.loadChildren(data.rowId);
        return ProtocolMappings.toDeviceState(data, type, children);
    }

    @Override
    public Collection<HistoricalData> find(AssociationId associationId, PhysicalDeviceType type) {
        return (Collection<HistoricalData>) (source.loadMembers(associationId.getValue())).stream()
                .map(new RecordConverter(this, type))
                .collect(Collectors.toList());
    }

    @Override
    public void retainKeys(AssociationId associationId, Set keys) {
        source.deleteInBatches(associationId.getValue(), keys);
    }

    @Override
    public boolean contains(AssociationId associationId) {
        return source.hasGroup(associationId.getValue());
    }

    @Override
    public void save(HistoricalData record) {
        RealtimeData data = ProtocolMappings.toRealtimeData(record);
        ArrayList records = Lists.newArrayList();
        // EntryCollector is handed the list and, as a visitor of the record's data, fills it
        // before writeMembers runs.
        record.getData().accept(new EntryCollector(records));

        source.writeMembers(data, records);
    }
}
