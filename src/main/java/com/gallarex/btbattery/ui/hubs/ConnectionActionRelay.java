/*
 * Adapts a device tap inside a hub card to the adapter. The untyped BiConsumer casts its two
 * arguments to a hub view holder and a device, then hands both to HubsAdapter.dispatchConnection,
 * which reports them to the connection listener.
 */
package com.gallarex.btbattery.ui.hubs;


import app.devices4.DeviceEntity;

import java.util.function.BiConsumer;

/**
 * Forwards a device action from a hub card to the adapter.
 */
public final class ConnectionActionRelay implements BiConsumer {
    public final HubsAdapter adapter;

    public ConnectionActionRelay(HubsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object holderObj, Object deviceObj) {
        // The casts throw ClassCastException unless the caller passes a hub view holder first and
        // a device second, which is the order HubViewHolder uses.
        HubsAdapter.BaseHubViewHolder holder = (HubsAdapter.BaseHubViewHolder) holderObj;
        DeviceEntity device = (DeviceEntity) deviceObj;
        HubsAdapter.dispatchConnection(this.adapter, holder, device);
    }

    @Override // java.util.function.BiConsumer
    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer.super.andThen(biConsumer);
    }
}
