package com.gallarex.btbattery.network;

/**
 * Marker interface for the Retrofit service interfaces.
 */
public interface ApiService {
}
