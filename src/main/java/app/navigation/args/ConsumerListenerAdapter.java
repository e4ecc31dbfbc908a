package app.navigation.args;

import com.gallarex.btbattery.ui.devices.DeviceListAdapter;

import app.fenvivio.Device;

import java.util.function.BiConsumer;

/**
 * Bridges the list adapter's click callback to a raw BiConsumer.
 */
public final class ConsumerListenerAdapter
        implements DeviceListAdapter.OnItemClickListener {
    /**
     * The consumer that receives each click.
     */
    public final BiConsumer consumer;

    /**
     * @param consumer the consumer to forward clicks to.
     */
    public ConsumerListenerAdapter(
            final BiConsumer consumer) {
        this.consumer = consumer;
    }

    /**
     * Forwards the clicked device and its position to the consumer.
     */
    @Override
    public void onItemClick(final Device device, final int position) {
        // The int position is boxed to Integer, which is the type DevicesFragmentConsumer casts
        // to.
        this.consumer.accept(device, position);
    }
}
