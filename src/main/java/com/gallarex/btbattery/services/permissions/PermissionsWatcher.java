/*
 * Contract for asking whether permissions are missing and for subscribing to permission-change
 * events that carry one of the two permission types.
 */
package com.gallarex.btbattery.services.permissions;

public interface PermissionsWatcher {
    enum PermissionType {
        Notification, Location
    }

    interface PermissionListener {
        void onPermissionChanged(PermissionType permissionType);
    }

    boolean hasMissingPermissions();

    default boolean hasAllPermissions() {
        return hasMissingPermissions();
    }

    void addListener(PermissionListener listener);

    void removeListener(PermissionListener listener);

    void refresh();
}
