/*
 * Passes one object as a one-element array to RealtimeArrayList.unmodifiableListOf.
 */
package com.gallarex.btbattery.services.realtime_data;

import java.util.List;

public abstract class ObjectListOf1
{
    public static List listOf(final Object o) {
        return RealtimeArrayList.unmodifiableListOf(new Object[]{o});
    }
}
