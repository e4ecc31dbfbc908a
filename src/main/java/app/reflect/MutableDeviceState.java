package app.reflect;

import app.hub.HubRemoteId;

import app.profile.WorkspaceProfileId;

/**
 * Extends DeviceState with setters for the values that can be changed.
 */
public interface MutableDeviceState extends DeviceState {
    void setMuted(boolean muted);

    void setListener(HubRemoteId listener);

    void setLevel(int level);

    void setCount(int count);

    void setEnabled(boolean enabled);

    void setIndex(int index);

    void setCallback(WorkspaceProfileId callback);

    /**
     * True while no account is signed in; the discovery screen then asks the server for no
     * devices.
     */
    boolean isSynced();

    default void setDebugEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
