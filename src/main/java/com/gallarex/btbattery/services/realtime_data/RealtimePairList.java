/*
 * Wraps two values in an unmodifiable two-element list; either being null throws
 * NullPointerException.
 */
package com.gallarex.btbattery.services.realtime_data;

import java.util.List;

public abstract class RealtimePairList {
    
    public static <D> List<D> toPairList(D firstObject, D secondObject) {
        return RealtimeArrayList.unmodifiableListOf(firstObject, secondObject);
    }

}
