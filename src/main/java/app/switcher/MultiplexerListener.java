/*
 * Keeps the monitor's silenced set in step with store updates for switchers that sit on a
 * multiplexer, based on whether the multiplexer reports an active device of the switcher's
 * category. When the set actually changes, the switcher is looked up in the monitor's current
 * scope and passed back to the monitor through MultiplexerUpdateConsumer and dispatchSwitcher. It
 * reads and changes SmartSwitcherMonitor's package-private fields directly.
 */
package app.switcher;

import app.devices5.SwitcherController;
import app.hub.HubDevice;

import device.DeviceCategory;
import device.PhysicalDeviceType;
import device.store.DeviceStore;

import java.util.Optional;

class MultiplexerListener implements DeviceStore.StoreListener {

    final SmartSwitcherMonitor monitor;

    MultiplexerListener(SmartSwitcherMonitor monitor) {
        this.monitor = monitor;
    }

    public static void dispatchSwitcher(MultiplexerListener listener, SwitcherController switcher) {
        listener.processSwitcher(switcher);
    }

    @Override
    public void onEntryAdded(HubDevice device) {

    }

    @Override
    public void onDeviceUpdated(String deviceId, DeviceCategory type) {
        if (type != DeviceCategory.Switcher) {
            return;
        }

        Optional<SwitcherController> optSwitcher = monitor.switcherRepository.findSwitcherFor(deviceId);
        if (!optSwitcher.isPresent()) {
            return;
        }

        SwitcherController switcher = optSwitcher.get();
        if (switcher.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return;
        }

        boolean activeDeviceExists = monitor.multiplexerRepository.hasDeviceWithType(switcher.getLogicalId(), switcher.getCategory());
        // Set.add and Set.remove return true only on a real change, so a switcher is reprocessed
        // once per transition; a repeated active update finds the id already present and does
        // nothing.
        if ((activeDeviceExists && monitor.silencedSwitchers.add(switcher.getLogicalId())) ||
                (!activeDeviceExists && monitor.silencedSwitchers.remove(switcher.getLogicalId()))) {
            monitor.scopedSwitchers.findSwitcherFor(switcher.getLogicalId())
                    .ifPresent(new MultiplexerUpdateConsumer(this));
        }
    }

    private void processSwitcher(SwitcherController switcher) {
        monitor.processSwitcher(switcher);
    }
}
