/*
 * Declares the notification operations that the battery alarm logic calls, each keyed by a
 * battery's logical id; BatteryAlarmService2 uses only setAlarmLevel and showAlarm.
 */
package com.gallarex.btbattery.services;

import app.reflect.Temperature;

public interface AlarmNotifier {

    void clearNotification(String logicalId);

    void dismissNotification(String logicalId);

    void muteNotification(String logicalId);

    void notifyLowBattery(String logicalId);

    void resetNotification(String logicalId);

    /**
     * Callers in this package use this to clear the given level for that battery.
     */
    void setAlarmLevel(String logicalId, int triggeredLevel);

    void showAlarm(String logicalId, int alarmLevel, int percent);

    void showWarning(String logicalId);

    void unmuteNotification(String logicalId);

    void updateScopeNotification(String logicalId, Temperature previousScope, Temperature currentScope);
}
