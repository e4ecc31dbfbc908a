package com.gallarex.btbattery.services.realtime_data;

import androidx.hilt.work.WorkerAssistedFactory;

/**
 * Builds DataCreateEmptySnapshotWorker for the work configuration's factory map; create() comes from
 * WorkerAssistedFactory.
 */
public interface DataCreateEmptySnapshotWorkerFactory extends WorkerAssistedFactory {
}
