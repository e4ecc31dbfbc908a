/*
 * Scopes a ControllerStore to one WorkspaceProfileId: each override forwards to the delegate, or
 * to an inherited helper, with the stored device added. findValue is the only call that passes its
 * key through without the device.
 */
package app.braromex;

import app.profile.WorkspaceProfileId;

import java.util.Optional;

import java.util.Collection;

public final class DeviceLookup extends ControllerDelegate {

    private final WorkspaceProfileId device;

    public DeviceLookup(WorkspaceProfileId device, ControllerStore delegate) {
        super(delegate);
        this.device = device;
    }

    @Override
    public Collection listIdentifiers() {
        return this.delegate.listAll(this.device);
    }

    @Override
    public Optional findValue(String key) {
        return this.delegate.findValue(key);
    }

    @Override
    public Collection listAllKeys() {
        return listByFilter(this.device);
    }

    /**
     * The parameter shadows the field: the argument is the name looked up, and this.device is the
     * stored scope.
     */
    @Override
    public Optional findNamedKey(String device) {
        return findIfAbsent(device, this.device);
    }

    @Override
    public Optional findByPath(String path) {
        return this.delegate.getOrCreate(path, this.device);
    }

    @Override
    public Collection listEntries() {
        return this.delegate.listMatching(this.device);
    }
}
