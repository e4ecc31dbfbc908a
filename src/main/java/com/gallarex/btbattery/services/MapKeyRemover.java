/*
 * Consumer that removes each accepted key from the Map it was given; the map is held by reference.
 */
package com.gallarex.btbattery.services;

import java.util.Map;
import java.util.function.Consumer;

public final class MapKeyRemover implements Consumer {

    public final Map entries;

    public MapKeyRemover(Map entries) {
        this.entries = entries;
    }

    @Override
    public final void accept(Object k) {
        // A key that is not a String fails the cast with ClassCastException; null passes the cast.
        entries.remove((String)k);
    }
}
