/*
 * Runs one check on two triggers: the lifecycle owner's onStart and the device registry's entry
 * updates. The check calls featureFlags.markNotificationPermissionGranted when at least one device
 * is registered and notifications cannot be posted. start() registers both observers and stop()
 * removes them in the reverse order; before start() or after stop() nothing triggers. Each check
 * reads the registry and the permission state afresh, so repeated triggers repeat the same
 * decision.
 */
package notifications;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.connection.ListenerRegistry;
import app.reflect.PermissionUtils;
import component.Component;
import component.FeatureFlags;
import device.PhysicalDevice;

/**
 * Brings the notification prompt back while the app has devices but may not post notifications:
 * each time the process comes to the foreground, and when a newly added device first connects.
 * The prompt flag is granted for this session only; a stored "don't remind" still wins.
 */
public final class NotificationPermissionWatcher implements Component {
    private final Context context;
    private final ListenerRegistry deviceRegistry;
    private final NotificationManagerCompat notificationManager;
    private final LifecycleOwner lifecycleOwner;
    private final FeatureFlags featureFlags;

    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStart(LifecycleOwner owner) {
            check();
        }
    };

    /**
     * Only onEntryUpdated is overridden; other registry events keep the NoOpEntryObserver
     * behaviour and do not run a check.
     */
    private final ListenerRegistry.EntryObserver deviceObserver = new ListenerRegistry.NoOpEntryObserver() {
        @Override
        public void onEntryUpdated(PhysicalDevice device) {
            check();
        }
    };

    public NotificationPermissionWatcher(Context context, ListenerRegistry deviceRegistry,
            NotificationManagerCompat notificationManager, LifecycleOwner lifecycleOwner, FeatureFlags featureFlags) {
        this.context = context;
        this.deviceRegistry = deviceRegistry;
        this.notificationManager = notificationManager;
        this.lifecycleOwner = lifecycleOwner;
        this.featureFlags = featureFlags;
    }

    @Override
    public void start() {
        deviceRegistry.addObserver(deviceObserver);
        // Adding an observer to a lifecycle that is already started makes androidx deliver onStart
        // to it at once, so check() can run inside start().
        lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public void stop() {
        lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        deviceRegistry.removeObserver(deviceObserver);
    }

    private void check() {
        // Example: with no registered devices nothing is marked, whatever the permission state;
        // with one device and notifications turned off, the flag is marked.
        if (!deviceRegistry.getAll().isEmpty() && !canPostNotifications()) {
            featureFlags.markNotificationPermissionGranted();
        }
    }

    private boolean canPostNotifications() {
        // From API 33 the runtime POST_NOTIFICATIONS permission is checked first. Below that there
        // is no such permission, so only the app-level notifications setting decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !PermissionUtils.hasPermission(context, Manifest.permission.POST_NOTIFICATIONS)) {
            return false;
        }
        return notificationManager.areNotificationsEnabled();
    }
}
