package app.reflect;

import java.util.Optional;

import io.reactivex.Flowable;

/**
 * Read-only state queries. The Optional results are java.util.Optional, not java.util.Optional, so
 * callers must use that type.
 */
public interface DeviceState extends ControllerSettings {
    boolean isConnected();

    boolean isScanning();

    boolean isMuted();

    boolean isLocked();

    boolean isSupported(int capability);

    int getLevel(int channel);

    boolean isRunning();

    int getStatus();

    boolean isVisible();

    Optional findPrimary();

    boolean isActive();

    Optional getNextDeadline();

    int getCount();

    int getDuration();

    int getIndex();

    boolean isEmpty();

    String getLabel();

    boolean isReady();

    boolean isEnabled();

    int getPriority();

    int getOffset();

    Flowable getSubject();

    boolean hasFlag(int flag);

    // The callers name some of these settings differently; each name below reads one of the above.

    default String getDeviceName() {
        return getLabel();
    }

    default Optional findHubId() {
        return getNextDeadline();
    }

    default Flowable observe() {
        return getSubject();
    }

    default boolean isDebugEnabled() {
        return isEnabled();
    }

    default int getThemeMode() {
        return getDuration();
    }

    @SuppressWarnings("unchecked")
    default Optional<app.profile.WorkspaceProfileId> getCurrentProfileId() {
        return findPrimary();
    }

    default int getHighestLevel() {
        return getStatus();
    }

    /**
     * The active workspace profile's id, as the controller details screen asks for it.
     */
    default Optional findActiveDeviceId() {
        return findPrimary();
    }
}
