package com.gallarex.btbattery.bluetooth.impl;

import java.util.function.Function;

import app.hub.HubRemoteId;

/**
 * Wraps a stored hub id string as a {@link HubRemoteId}.
 */
public final class HubRemoteIdMapper implements Function<String, HubRemoteId> {

    @Override
    public HubRemoteId apply(String id) {
        return HubRemoteId.of(id);
    }
}
