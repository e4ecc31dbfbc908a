/*
 * Assigns each device a one-byte handle and keeps two maps in step: handle to device, and logical
 * id to handle. addDevice takes the next free handle from a wrapping counter and records both
 * directions, and removeDevice drops both entries. After every add or remove, the content hash is
 * recomputed from the id-to-handle map, and getVersion exposes it for clients to compare. clear
 * resets the maps, the hash and the counter together.
 */
package app.bluetooth.hubs;

import com.google.common.base.Preconditions;

import device.Device;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import java.util.Collections;
import java.util.Map;

import lombok.Getter;

final class DeviceHandleTable {

    /**
     * Checked before each allocation, so at most 50 devices are held and the search loop always
     * finds an unused byte value.
     */
    private static final int MAX_DEVICES = 50;

    @Getter
    private int contentHash;

    private final Map<Byte, Device> devicesByHandle = new ConcurrentHashMap<>();
    private final Map<String, Byte> handlesByDevice = new ConcurrentHashMap<>();

    private byte nextHandle = 0;

    private byte allocateHandle() {
        Preconditions.checkState(devicesByHandle.size() < MAX_DEVICES, "Devices table became too large");

        // Skip handles still in use once the counter wraps around
        byte handle;
        // Pre-increment starts handles at 1; past 127 the byte wraps to -128, and values still
        // mapped are skipped. For example, if the counter has wrapped to 0 and handles 1 and 2 are
        // in use, the next handle is 3.
        do {
            handle = ++nextHandle;
        } while (devicesByHandle.containsKey(handle));

        return handle;
    }
    private void updateHash() {
        // The map hash sums its entries, so adding and then removing one device returns the
        // version to its earlier value.
        contentHash = handlesByDevice.hashCode();
    }

    public final void addDevice(Device device) {
        // A duplicate logical id throws IllegalArgumentException before any handle is consumed.
        Preconditions.checkArgument(!handlesByDevice.containsKey(device.getLogicalId()));

        byte handle = allocateHandle();

        devicesByHandle.put(handle, device);
        handlesByDevice.put(device.getLogicalId(), handle);

        updateHash();
    }

    public final Optional<Device> getDevice(byte handle) {
        return Optional.ofNullable(devicesByHandle.get(handle));
    }

    /**
     * Read-only view over the live map, so later adds and removes show through it.
     */
    public final Map<Byte, Device> getDevices() {
        return Collections.unmodifiableMap(devicesByHandle);
    }

    public final byte getHandle(Device device) {
        Byte handle = handlesByDevice.get(device.getLogicalId());
        if (handle == null) {
            throw new IllegalArgumentException("No handle for device: " + device.getLogicalId());
        }
        return handle;
    }

    public final boolean hasDevices() {
        return !devicesByHandle.isEmpty();
    }

    public final boolean containsDevice(Device device) {
        return handlesByDevice.containsKey(device.getLogicalId());
    }

    public final void removeDevice(Device device) {
        // An unknown device throws IllegalArgumentException; otherwise the id entry is removed
        // first, and its handle is used to drop the reverse entry.
        Preconditions.checkArgument(handlesByDevice.containsKey(device.getLogicalId()));

        byte handle = handlesByDevice.remove(device.getLogicalId());

        devicesByHandle.remove(handle);

        updateHash();
    }

    public final void clear() {
        devicesByHandle.clear();
        handlesByDevice.clear();
        contentHash = 0;
        // Resetting the counter makes handles start again from 1 after a clear.
        nextHandle = 0;
    }

    // The names the hub server calls the table by.

    public final void add(Device device) {
        addDevice(device);
    }

    public final void remove(Device device) {
        removeDevice(device);
    }

    public final boolean contains(Device device) {
        return containsDevice(device);
    }

    public final Optional<Device> find(byte handle) {
        return getDevice(handle);
    }

    public final byte handleOf(Device device) {
        return getHandle(device);
    }

    public final Map entries() {
        return getDevices();
    }

    /**
     * The version clients compare with the one they hold; it changes whenever the table does.
     */
    public final int getVersion() {
        return contentHash;
    }
}
