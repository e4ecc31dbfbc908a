/*
 * PermissionsWatcher backed by a FeatureFlags permission check and the process lifecycle. While at
 * least one listener is registered, it observes the process lifecycle. Each time the app comes to
 * the foreground, it tells every listener about a Notification change if any permission is
 * missing. refresh runs the same check on demand. The observer is added with the first listener
 * and removed when the last one leaves.
 */
package com.gallarex.btbattery.services.permissions;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import component.FeatureFlags;

import util.Preconditions;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger2;

public class PermissionsMonitor implements PermissionsWatcher {
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener may remove itself during
     * notifyListeners, as the keeper service's listener does.
     */
    private final Collection listeners;
    private final FeatureFlags permissionChecker;
    private final LifecycleOwner lifecycleOwner;

    public PermissionsMonitor(LifecycleOwner lifecycleOwner, FeatureFlags permissionChecker) {
        // The constructor rejects any owner that is not a ProcessLifecycleOwner.
        Preconditions.checkArgument(lifecycleOwner instanceof ProcessLifecycleOwner);
        this.lifecycleOwner = lifecycleOwner;
        this.permissionChecker = permissionChecker;
        listeners = new CopyOnWriteArrayList();
    }

    /**
     * The process owner's onResume fires when the app returns to the foreground; onPause does
     * nothing.
     */
    private final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onPause(LifecycleOwner source) {

        }

        @Override
        public void onResume(LifecycleOwner source) {
            Logger2.forTag("permission_monitor").debug("App state is changed to foreground");
            notifyForeground(PermissionsMonitor.this);
        }
    };

    static void notifyForeground(PermissionsMonitor monitor) {
        monitor.notifyIfMissing();
    }

    private void notifyIfMissing() {
        // Listeners hear only about missing permissions; when all are present, nothing is sent.
        if (!permissionChecker.hasAllPermissions()) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (Object listener : listeners) {
            ((PermissionListener) listener).onPermissionChanged(PermissionType.Notification);
        }
    }

    @Override
    public void removeListener(PermissionListener listener) {
        this.listeners.remove(listener);
        // The observer is detached once the list is empty, so lifecycle callbacks stop when no one
        // is listening.
        if (listeners.isEmpty()) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    @Override
    public void refresh() {
        notifyIfMissing();
    }

    @Override
    public boolean hasMissingPermissions() {
        return !permissionChecker.hasAllPermissions();
    }

    @Override
    public void addListener(PermissionListener listener) {
        // addObserver replays the lifecycle up to its current state, so if the app is already
        // resumed, onResume runs at once, before this listener is in the list.
        if (listeners.isEmpty()) {
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
        this.listeners.add(listener);
    }
}
