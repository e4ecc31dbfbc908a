package com.gallarex.btbattery.bluetooth.impl;

import java.util.Locale;
import java.util.function.Function;

/**
 * Gives a hex byte of a MAC address in lower case.
 */
final class HexStringMapper implements Function<String, String> {

    @Override
    public String apply(String hex) {
        return hex.toLowerCase(Locale.ROOT);
    }
}
