package com.gallarex.btbattery.services.realtime_data;

import androidx.hilt.work.WorkerAssistedFactory;

/**
 * Declares no members of its own; everything it requires comes from WorkerAssistedFactory.
 */
public interface RealtimeDataCallback extends WorkerAssistedFactory {
}
