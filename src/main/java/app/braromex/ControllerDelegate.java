/*
 * Forwards service and store calls to another ControllerStore so that subclasses can override just
 * the calls they need to change. Each override passes its arguments through unchanged and returns
 * the wrapped store's result as is. Listener registration therefore lives in the wrapped store,
 * and this class keeps no state of its own. Six methods have no override here: listIdentifiers,
 * findValue, listAllKeys, findNamedKey, findByPath and listEntries. A concrete subclass must
 * implement those six. The interfaces' default methods are inherited, so they run through these
 * forwarding overrides.
 */
package app.braromex;

import app.profile.WorkspaceProfileId;
import device.DeviceIdentifier;
import java.util.Optional;

import java.util.Collection;

public abstract class ControllerDelegate implements ControllerService, ControllerStore {

    /**
     * The wrapped store that receives every forwarded call; subclasses can reach it directly
     * because it is protected.
     */
    protected final ControllerStore delegate;

    /**
     * There is no null check here, so a null store only fails later, with a NullPointerException,
     * on the first forwarded call.
     */
    protected ControllerDelegate(ControllerStore delegate) {
        this.delegate = delegate;
    }

    @Override
    public void addIdListener(IdListener listener) {
        delegate.addIdListener(listener);
    }

    @Override
    public Collection listControllers() {
        return delegate.listControllers();
    }

    @Override
    public void addSettingListener(SettingListener listener) {
        delegate.addSettingListener(listener);
    }

    @Override
    public Collection listValuesFor(String prefix) {
        return delegate.listValuesFor(prefix);
    }

    @Override
    public Optional<PeldevikBoostSettings> findFirstMatch(String prefix) {
        return delegate.findFirstMatch(prefix);
    }

    @Override
    public void updateField(PeldevikController controller, String field, String value) {
        delegate.updateField(controller, field, value);
    }

    @Override
    public void removeIdListener(IdListener listener) {
        delegate.removeIdListener(listener);
    }

    @Override
    public void addStatusListener(StatusListener listener) {
        delegate.addStatusListener(listener);
    }

    @Override
    public Optional findController(String s) {
        return delegate.findController(s);
    }

    @Override
    public Optional findByAlias(String s) {
        return delegate.findByAlias(s);
    }

    @Override
    public void rename(String controller, String target) {
        delegate.rename(controller, target);
    }

    @Override
    public void setValue(String path, String value) {
        delegate.setValue(path, value);
    }

    @Override
    public void removeProfile(String id) {
        delegate.removeProfile(id);
    }

    @Override
    public Optional findByName(String name) {
        return delegate.findByName(name);
    }

    @Override
    public void storeSettings(String name, PeldevikControllerSettings settings) {
        delegate.storeSettings(name, settings);
    }

    @Override
    public void reset(String path) {
        delegate.reset(path);
    }

    @Override
    public Collection listForPrefix(String prefix) {
        return delegate.listForPrefix(prefix);
    }

    @Override
    public PeldevikController withSettings(PeldevikController controller, PeldevikControllerSettings settings) {
        return delegate.withSettings(controller, settings);
    }

    @Override
    public void removeSettingListener(SettingListener listener) {
        delegate.removeSettingListener(listener);
    }

    @Override
    public Optional<PeldevikControllerSettings> tryGet(String key) {
        return delegate.tryGet(key);
    }

    @Override
    public Collection listByFilter(WorkspaceProfileId profileId) {
        return delegate.listByFilter(profileId);
    }

    @Override
    public Collection listMatching(WorkspaceProfileId filter) {
        return delegate.listMatching(filter);
    }

    @Override
    public PeldevikController withBoostSettings(PeldevikController controller, PeldevikBoostSettings boostSettings) {
        return delegate.withBoostSettings(controller, boostSettings);
    }

    @Override
    public void deleteEntry(String id) {
        delegate.deleteEntry(id);
    }

    @Override
    public Optional findProfile(String id) {
        return delegate.findProfile(id);
    }

    @Override
    public Optional findKey(String key) {
        return delegate.findKey(key);
    }

    @Override
    public Optional findEntry(String controller) {
        return delegate.findEntry(controller);
    }

    @Override
    public void clearEntry(String controller) {
        delegate.clearEntry(controller);
    }

    @Override
    public void putEntry(String controller, WorkspaceProfileId profileId) {
        delegate.putEntry(controller, profileId);
    }

    @Override
    public void mergeEntry(String name, WorkspaceProfileId profileId) {
        delegate.mergeEntry(name, profileId);
    }

    @Override
    public Optional findInCategory(DeviceIdentifier category, String name) {
        return delegate.findInCategory(category, name);
    }

    @Override
    public void setCategory(String key, DeviceIdentifier category) {
        delegate.setCategory(key, category);
    }

    @Override
    public Optional getOrCreate(String name, WorkspaceProfileId profileId) {
        return delegate.getOrCreate(name, profileId);
    }

    @Override
    public PeldevikGroup getStatus() {
        return delegate.getStatus();
    }

    @Override
    public void clearKey(String key) {
        delegate.clearKey(key);
    }

    @Override
    public Optional findLoaded(String id) {
        return delegate.findLoaded(id);
    }

    @Override
    public Optional findCategory(DeviceIdentifier category) {
        return delegate.findCategory(category);
    }

    @Override
    public void discard(String id) {
        delegate.discard(id);
    }

    @Override
    public void updateStatus(PeldevikGroup status) {
        delegate.updateStatus(status);
    }

    @Override
    public void storeBoostSettings(String key, PeldevikBoostSettings boostSettings) {
        delegate.storeBoostSettings(key, boostSettings);
    }

    @Override
    public Optional findIfAbsent(String id, WorkspaceProfileId profileId) {
        return delegate.findIfAbsent(id, profileId);
    }

    @Override
    public Collection listNames() {
        return delegate.listNames();
    }

    @Override
    public Optional findOwner(PeldevikController controller) {
        return delegate.findOwner(controller);
    }

    @Override
    public void removeStatusListener(StatusListener listener) {
        delegate.removeStatusListener(listener);
    }

    @Override
    public Collection listAll(WorkspaceProfileId profileId) {
        return delegate.listAll(profileId);
    }

    @Override
    public String saveProfile(PeldevikControllerProfile profile) {
        return delegate.saveProfile(profile);
    }

    @Override
    public void updateController(PeldevikController controller) {
        delegate.updateController(controller);
    }
}
