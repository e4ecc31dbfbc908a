/*
 * Builds read-only lists from varargs for the pair and single-element helpers; any null element
 * throws NullPointerException, so no partial list is returned.
 */
package com.gallarex.btbattery.services.realtime_data;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class RealtimeArrayList {
    // Copies the elements into an unmodifiable list, rejecting nulls.
    public static <D> List<D> unmodifiableListOf(D... arr) {
        // A null array, not just a null element, throws here.
        final int size = arr.length;
        List<D> list = new ArrayList<>(size);
        for(D elem : arr) {
            Objects.requireNonNull(elem);
            list.add(elem);
        }
        return Collections.unmodifiableList(list);
    }
}
