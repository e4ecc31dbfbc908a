/*
 * Builds a map, once in the constructor, from device address to hub remote id. It covers stored
 * data entries whose hub id is neither in the device store nor in the set derived from the timer's
 * next deadline. The frame of each entry is walked by AddressExtractor, a visitor that reads the
 * address text from an attribute specific to the record type, and that text becomes the
 * HubRemoteId. The map is never refreshed afterwards, so a new instance is needed to see later
 * changes to the stores.
 */
package app.device;

import android.util.Pair;

import app.device.attributes.Timer;
import app.hub.HubRemoteId;
import device.PhysicalDevice;
import remote.DataStore;
import remote.DeviceEntry;
import device.events2.DeviceEvent;
import device.store.DeviceStore;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.FrameVisitorBase;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;
import com.google.common.collect.Maps;
import timber.log.Timber;

/**
 * Maps device addresses to the hub ids of stored entries that are not known yet
 */
public class HubAddressIndex {
    /**
     * Keyed by the address of the entry's device. A later entry with the same address replaces the
     * earlier hub id, because HashMap.put overwrites.
     */
    private final Map addresses;
    private final Timer channel;
    private final DeviceStore store;
    private final DataStore entries;

    public HubAddressIndex(final DeviceStore deviceStore, final DataStore entries, final Timer channel) {
        this.store = deviceStore;
        this.entries = entries;
        this.channel = channel;
        this.addresses = Maps.newHashMap();

        // Runs last in the constructor because it reads store, entries and channel and writes to
        // addresses, all of which are assigned above.
        loadAddresses();
    }

    private void loadAddresses() {
        final Set ids = store.getIds();
        // When the timer has no next deadline, the extra exclusion set is empty and only the
        // device store's ids filter the entries.
        final Set curveIds = (Set) channel.getNextDeadline().map(new CurveNotifier()).orElse(Collections.emptySet());
        for (final Pair entry : entries.getAll()) {
            final DeviceEvent event = (DeviceEvent) entry.second;
            // A new extractor for each entry keeps an address found in one frame from carrying
            // over to a later frame that sets none.
            final AddressExtractor extractor = new AddressExtractor();
            event.getData().accept(extractor);
            final HubRemoteId hubRemoteId = extractor.toHubId();
            /* Skip entries without a hub id or with a hub id that is already known */
            if (hubRemoteId == null || ids.contains(hubRemoteId) || curveIds.contains(hubRemoteId)) {
                continue;
            }

            // Reached only for unknown hub ids. The map key is the device's own address, not the
            // hub id text taken from the frame.
            final PhysicalDevice physicalDevice = ((DeviceEntry) entry.first).device();
            final String address = physicalDevice.deviceAddress();
            // A device without an address cannot be used as a key, so it is logged and skipped
            // instead of being stored under null.
            if (address == null) {
                Timber.tag("not_found_hubs_fetcher").e("Device (%s/%s) has no address, ignoring load", physicalDevice.getName(), physicalDevice.identifier());
                continue;
            }
            addresses.put(address, hubRemoteId);
        }
    }

    /**
     * Returns the internal map itself, not a copy, so changes made by a caller show up in this
     * index.
     */
    public Map getAddresses() {
        return addresses;
    }

    /**
     * Visitor that extracts the address from the frame.
     */
    private static class AddressExtractor extends FrameVisitorBase {

        private String address;

        /**
         * Null when no visited attribute supplied an address, which makes loadAddresses skip the
         * entry.
         */
        public HubRemoteId toHubId() {
            return address != null ? HubRemoteId.of(address) : null;
        }

        @Override
        public void visitSwitcher(final SwitcherAttributes attributes) {
            // Each visit method sets the address only when its attribute is present, so a missing
            // attribute leaves the previous value, which starts as null.
            if (attributes.hasAttribute(12) ) {
                address = attributes.getText(12);
            }
        }

        @Override
        public void visitVoltmeter(final VoltmeterAttributes attributes) {
            if (attributes.hasAttribute(9) ) {
                address = attributes.getText(9);
            }
        }

        @Override
        public void visitPeldevik(final PeldevikAttributes attributes) {
            if (attributes.hasAttribute(48) ) {
                address = attributes.getText(48);
            }
        }

        @Override
        public void visitSmartBat(final SmartBatAttributes attributes) {
            if (attributes.hasAttribute(11) ) {
                address = attributes.getText(11);
            }
        }

        @Override
        public void visitSmartLi(final SmartLiAttributes attributes) {
            if (attributes.hasAttribute(19) ) {
                address = attributes.getText(19);
            }
        }

        @Override
        public void visitExtended(final ExtendedRecord attributes) {
            if (attributes.hasAttribute(22)) {
                address = attributes.getText(22);
            }
        }

        @Override
        public void visitPir(PirRecord attributes) {
            // PIR records never yield a hub id: any address set earlier on this extractor is
            // cleared.
            address = null;
        }
    }
}
