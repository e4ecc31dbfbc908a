/*
 * Raw Consumer that HubListAdapter gives to every row it creates. accept casts the argument to
 * HubViewHolder and hands it with the adapter to HubListAdapter.dispatchClick, which notifies the
 * selection listener.
 */
package com.gallarex.btbattery.ui.hubs;


import java.util.function.Consumer;

public final class HubItemClickConsumer implements Consumer {
    public final HubListAdapter adapter;

    public HubItemClickConsumer(HubListAdapter hubListAdapter) {
        this.adapter = hubListAdapter;
    }

    @Override
    public final void accept(Object obj) {
        HubListAdapter.dispatchClick(this.adapter, (HubListAdapter.HubViewHolder) obj);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
