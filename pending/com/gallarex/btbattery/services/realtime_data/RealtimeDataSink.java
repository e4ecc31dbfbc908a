package com.gallarex.btbattery.services.realtime_data;

import l0.b_2;

/**
 * Declares no members of its own; everything it requires comes from b_2.
 */
public interface RealtimeDataSink extends b_2 {
}
