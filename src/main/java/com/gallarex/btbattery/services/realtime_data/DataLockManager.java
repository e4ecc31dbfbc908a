/*
 * Hands out non-blocking per-device locks in two namespaces: receiving through findAlternate and
 * sending through findOptional. A lock is held while its key sits in a concurrent set. The
 * returned handle's run removes the key again, and both kinds of lock can be held for the same
 * device at once.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.DeviceIdentifier;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import timber.log.Timber;

public final class DataLockManager
implements DeviceLookup {
    private final Set<String> lockedKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private static String lockKey(String prefix, DeviceIdentifier deviceIdentifier) {
        // For example, prefix sending and identifier value 42 give the key sending/42, which never
        // clashes with receiving/42.
        return prefix + "/" + deviceIdentifier.getValue();
    }

    private Optional<Callback> tryLock(String prefix, DeviceIdentifier deviceIdentifier) {
        String key = DataLockManager.lockKey(prefix, deviceIdentifier);
        // Set.add is atomic on the concurrent-map-backed set and returns false when the key is
        // already held, so a second caller gets an empty Optional at once instead of waiting.
        if (this.lockedKeys.add(key)) {
            Timber.tag("data_locks").v("Lock '%s' is acquired", key);
            return Optional.of(new DataLockHandle(key, this.lockedKeys));
        }
        return Optional.empty();
    }

    @Override
    public Optional<Callback> findAlternate(DeviceIdentifier deviceIdentifier) {
        return this.tryLock("receiving", deviceIdentifier);
    }

    @Override
    public Optional<Callback> findOptional(DeviceIdentifier deviceIdentifier) {
        return this.tryLock("sending", deviceIdentifier);
    }

    private static final class DataLockHandle
    implements DeviceLookup.Callback {
        private final String key;
        private final Set<String> lockRegistry;

        private DataLockHandle(String key, Set<String> lockRegistry) {
            this.key = key;
            this.lockRegistry = lockRegistry;
        }

        @Override
        public void run() {
            // Releasing a key that is no longer in the set throws IllegalStateException instead of
            // passing silently.
            if (!this.lockRegistry.remove(this.key)) {
                throw new IllegalStateException(String.format(Locale.ROOT, "Lock %s is already released", this.key));
            }
            Timber.tag("data_locks").v("Lock '%s' is released", this.key);
        }

        @Override
        public String toString() {
            return this.key;
        }
    }
}
