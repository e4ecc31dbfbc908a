/*
 * Callbacks keyed by a string id that clear an alarm or post group or battery status.
 */
package com.gallarex.btbattery.services;

public interface AlarmCallback {
    void clearAlarm(String id);

    void postGroupStatus(String id);

    void postBatteryStatus(String id);
}
