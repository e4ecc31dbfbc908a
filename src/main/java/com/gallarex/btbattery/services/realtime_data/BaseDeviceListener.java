/*
 * Declares a ListenerBase subtype that adds no methods of its own.
 */
package com.gallarex.btbattery.services.realtime_data;

import common.ListenerBase;

public interface BaseDeviceListener extends ListenerBase
{
}
