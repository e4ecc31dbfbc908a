/*
 * Wraps one non-null value in a read-only list, like the single-element helper.
 */
package com.gallarex.btbattery.services.realtime_data;

import java.util.List;

public abstract class RealtimeValueList {

    public static <D> List<D> toList(D object) {
        return RealtimeArrayList.unmodifiableListOf(object);
    }

}
