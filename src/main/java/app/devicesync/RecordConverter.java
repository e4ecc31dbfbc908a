/*
 * Raw Function that RecordSource.find uses. Each input is cast to RealtimeData and converted, with
 * the stored device type, into HistoricalData after loading its child rows.
 */
package app.devicesync;

import app.history.RealtimeData;

import device.PhysicalDeviceType;

import java.util.function.Function;

public final class RecordConverter implements Function {

    public final RecordSource repository;
    public final PhysicalDeviceType kind;

    public RecordConverter(RecordSource repository, PhysicalDeviceType kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object input) {
        return RecordSource.convertRecordWith(repository, kind, (RealtimeData) input);
    }
}
