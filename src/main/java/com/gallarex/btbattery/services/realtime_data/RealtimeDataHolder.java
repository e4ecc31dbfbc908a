/*
 * Empty abstract class; it declares no members and no behavior.
 */
package com.gallarex.btbattery.services.realtime_data;

public abstract class RealtimeDataHolder {
}
