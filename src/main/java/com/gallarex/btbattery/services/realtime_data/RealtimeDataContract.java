package com.gallarex.btbattery.services.realtime_data;

import androidx.hilt.work.WorkerAssistedFactory;

/**
 * Adds nothing to WorkerAssistedFactory; it only gives that contract a name here.
 */
public interface RealtimeDataContract extends WorkerAssistedFactory {
}
