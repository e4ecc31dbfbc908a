package app.navigation.args;

import com.gallarex.btbattery.ui.devices.DevicesFragment;

import app.fenvivio.Device;


import java.util.function.BiConsumer;

/**
 * Adapts DevicesFragment.handleDeviceClick to a raw BiConsumer. The arguments must be a Device and
 * an Integer, or the casts throw ClassCastException.
 */
public final class DevicesFragmentConsumer implements BiConsumer {
    /**
     * The fragment that handles the device click.
     */
    public final DevicesFragment receiver;

    public DevicesFragmentConsumer(final DevicesFragment receiver) {
        this.receiver = receiver;
    }

    /**
     * Forwards the clicked device and its position to the fragment.
     */
    @Override
    public void accept(final Object arg0, final Object arg1) {
        DevicesFragment.handleDeviceClick(receiver, (Device) arg0, (Integer) arg1);
    }

    /**
     * Uses the j$ backport's default andThen.
     */
    public BiConsumer andThen(BiConsumer consumer) {
        return BiConsumer.super.andThen(consumer);
    }
}
