/*
 * Declares a Component subtype that adds no methods of its own.
 */
package com.gallarex.btbattery.services.realtime_data;

import component.Component;

public interface ServerSyncService extends Component
{
}
