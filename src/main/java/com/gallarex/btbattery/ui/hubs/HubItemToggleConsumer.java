/*
 * Raw Consumer that casts its argument to HubsAdapter.BaseHubViewHolder and forwards it with the
 * stored adapter to HubsAdapter.dispatchRemove; andThen keeps the interface default.
 */
package com.gallarex.btbattery.ui.hubs;


import java.util.function.Consumer;

public final class HubItemToggleConsumer implements Consumer {
    public final HubsAdapter adapter;

    public HubItemToggleConsumer(HubsAdapter hubsAdapter) {
        this.adapter = hubsAdapter;
    }

    @Override
    public final void accept(Object obj) {
        HubsAdapter.dispatchRemove(this.adapter, (HubsAdapter.BaseHubViewHolder) obj);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
