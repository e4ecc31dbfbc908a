/*
 * Passes two objects, in order, as an array to RealtimeArrayList.unmodifiableListOf.
 */
package com.gallarex.btbattery.services.realtime_data;

import java.util.List;

public abstract class ObjectListOf2
{
    public static List listOf(final Object o, final Object o2) {
        return RealtimeArrayList.unmodifiableListOf(new Object[]{o, o2});
    }
}
