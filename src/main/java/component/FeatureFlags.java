/*
 * Boolean state for permission checks, one-time prompts and introduction screens, plus a set of
 * seen ids. Implementations supply the core getters, setters and mark methods. The default methods
 * only forward to them under the names different callers use, so several defaults can read or
 * write the same flag, and a write through one name shows through every other. Nothing in this
 * interface holds state itself.
 */
package component;

public interface FeatureFlags {

    void setExactAlarmGranted(boolean granted);

    boolean hasExactAlarmPermission();

    boolean needsExactAlarmPermission();

    void markExactAlarmPermissionGranted();

    boolean needsNotificationPermission();

    boolean hasNotificationPermission();

    void setNotificationsGranted(boolean granted);

    void markNotificationPermissionGranted();

    boolean needsBluetoothAdvertisePermission();

    boolean needsBluetoothConnectPermission();

    boolean needsBluetoothScanPermission();

    boolean hasBatteryOptimizationGrant();

    boolean isBatteryOptimizationIgnored();

    void setBatteryOptimizationIgnored(boolean isIgnored);

    void markBatteryOptimizationIgnored();

    boolean isBluetoothEnableRequested();

    void setBluetoothEnableRequested(boolean requested);

    void markBluetoothEnableRequested();

    boolean isHubIntroduced();

    void setHubIntroduced(boolean isIntroduced);

    void markHubIntroduced();

    boolean isZalrevelPirIntroduced();

    void setZalrevelPirIntroduced(boolean isIntroduced);

    void markZalrevelPirIntroduced();

    boolean isSeen(String id);

    void markSeen(String id);

    // The callers name the same flags differently; each name below reads or writes one of the
    // flags above.

    /**
     * Scan or connect is missing: Bluetooth devices cannot be used at all.
     */
    default boolean isBluetoothPermissionMissing() {
        // True when either scan or connect is missing; a missing advertise permission alone does
        // not count.
        return needsBluetoothScanPermission() || needsBluetoothConnectPermission();
    }

    /**
     * Advertise is missing: only the hub server needs it.
     */
    default boolean isBluetoothPermissionRestricted() {
        return needsBluetoothAdvertisePermission();
    }

    /**
     * isDisabled, isServerDisabled and needsPermissionGrant all answer the scan-or-connect
     * question, so by default they agree.
     */
    default boolean isDisabled() {
        return isBluetoothPermissionMissing();
    }

    /**
     * isRequested, isServerSuspended and needsPermissionRationale default to the advertise check
     * alone.
     */
    default boolean isRequested() {
        return isBluetoothPermissionRestricted();
    }

    default boolean isServerDisabled() {
        return isBluetoothPermissionMissing();
    }

    default boolean isServerSuspended() {
        return isBluetoothPermissionRestricted();
    }

    default boolean needsPermissionGrant() {
        return isBluetoothPermissionMissing();
    }

    default boolean needsPermissionRationale() {
        return isBluetoothPermissionRestricted();
    }

    /**
     * The permission monitor only ever reports the notification permission.
     */
    default boolean hasAllPermissions() {
        // Read as "a permission is missing": the permission monitor answers hasMissingPermissions
        // with its negation, and the notifiers hold their notifications while that is false.
        return needsNotificationPermission();
    }

    default boolean isBluetoothScanDenied() {
        return needsBluetoothScanPermission();
    }

    default boolean isBluetoothConnectDenied() {
        return needsBluetoothConnectPermission();
    }

    default boolean isBluetoothAdvertiseDenied() {
        return needsBluetoothAdvertisePermission();
    }

    /**
     * Denied and Missing read needsExactAlarmPermission, while Supported reads
     * hasExactAlarmPermission, a separate member; how the two relate is up to the implementation.
     */
    default boolean isExactAlarmDenied() {
        return needsExactAlarmPermission();
    }

    default boolean isExactAlarmPermissionMissing() {
        return needsExactAlarmPermission();
    }

    default boolean isExactAlarmSupported() {
        return hasExactAlarmPermission();
    }

    /**
     * Both exact alarm setters write the one granted flag, so whichever call runs last decides the
     * value.
     */
    default void setExactAlarmChecked(boolean checked) {
        setExactAlarmGranted(checked);
    }

    default void setExactAlarmPromptEnabled(boolean enabled) {
        setExactAlarmGranted(enabled);
    }

    default boolean isNotificationPermissionDenied() {
        return needsNotificationPermission();
    }

    /**
     * Supported reads hasNotificationPermission while Denied reads needsNotificationPermission;
     * the two setters below both end in setNotificationsGranted.
     */
    default boolean isNotificationSupported() {
        return hasNotificationPermission();
    }

    default void setNotificationChecked(boolean checked) {
        setNotificationsGranted(checked);
    }

    default void setNotificationPromptEnabled(boolean enabled) {
        setNotificationsGranted(enabled);
    }

    /**
     * isIgnoringBatteryOptimizations reads the ignored flag, but
     * isBatteryOptimizationPromptEnabled reads hasBatteryOptimizationGrant, a different member;
     * both battery setters write the ignored flag.
     */
    default boolean isIgnoringBatteryOptimizations() {
        return isBatteryOptimizationIgnored();
    }

    default boolean isBatteryOptimizationPromptEnabled() {
        return hasBatteryOptimizationGrant();
    }

    default void setBatteryOptimizationChecked(boolean checked) {
        setBatteryOptimizationIgnored(checked);
    }

    default void setBatteryOptimizationPromptEnabled(boolean enabled) {
        setBatteryOptimizationIgnored(enabled);
    }

    default boolean isBluetoothStateRequired() {
        return isBluetoothEnableRequested();
    }

    default void setBluetoothStateRequired(boolean required) {
        setBluetoothEnableRequested(required);
    }

    /**
     * The pending getter and both setters after it go to the hub introduction flag and pass the
     * value straight through.
     */
    default boolean isFirstRunPending() {
        return isHubIntroduced();
    }

    default void setFirstRunPending(boolean pending) {
        setHubIntroduced(pending);
    }

    default void setHubsIntroChecked(boolean checked) {
        setHubIntroduced(checked);
    }

    /**
     * Passes the value straight through: setting setup needed to true sets the introduced flag to
     * true.
     */
    default boolean isZalrevelPirSetupNeeded() {
        return isZalrevelPirIntroduced();
    }

    default void setZalrevelPirSetupNeeded(boolean needed) {
        setZalrevelPirIntroduced(needed);
    }

    /**
     * Calls the mark method for the PIR introduction; an explicit value goes through
     * setZalrevelPirSetupNeeded.
     */
    default void resetPirSupport() {
        markZalrevelPirIntroduced();
    }

    /**
     * Permission names share the seen-id set with every other id given to markSeen, so a
     * permission string equal to such an id already reads as requested.
     */
    default boolean wasPermissionRequested(String permission) {
        return isSeen(permission);
    }

    default void markPermissionRequested(String permission) {
        markSeen(permission);
    }

    // The main screen, on its first creation, grants again for this session every prompt but the
    // PIR introduction.

    default void scheduleStatusPolling() {
        markExactAlarmPermissionGranted();
    }

    default void scheduleStatisticCleanup() {
        markNotificationPermissionGranted();
    }

    default void scheduleVoltmeterCleanup() {
        markBatteryOptimizationIgnored();
    }

    default void scheduleAlarmChecks() {
        markBluetoothEnableRequested();
    }

    /**
     * Of these five, only this one marks an introduction; the other four mark a permission grant,
     * the battery exemption or the Bluetooth enable request.
     */
    default void scheduleMaintenance() {
        markHubIntroduced();
    }
}
