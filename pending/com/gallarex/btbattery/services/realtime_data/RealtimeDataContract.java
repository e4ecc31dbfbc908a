package com.gallarex.btbattery.services.realtime_data;

import l0.b_2;

/**
 * Adds nothing to b_2; it only gives that contract a name here.
 */
public interface RealtimeDataContract extends b_2 {
}
