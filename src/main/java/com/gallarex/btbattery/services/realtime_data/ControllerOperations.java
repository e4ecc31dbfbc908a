package com.gallarex.btbattery.services.realtime_data;

/**
 * The controller and settings writes that RealtimeDataGateway offers next to its device
 * filtering; callers reach them through RealtimeDataService.DataFilter.
 */
public interface ControllerOperations {
}
