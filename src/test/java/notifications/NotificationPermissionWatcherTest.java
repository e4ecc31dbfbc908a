/*
 * Runs a NotificationPermissionWatcher against a fake device registry, a process lifecycle driven
 * by hand and a real PermissionChecker, with notifications switched off. The result is read back
 * through the checker's hasNotificationPermission flag. The registry fake hands out the live
 * devices list and records observers as the watcher adds and removes them, so tests can add
 * devices after start and then call the observer themselves.
 */
package notifications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.connection.ListenerRegistry;

import com.gallarex.btbattery.services.PermissionChecker;

import device.PhysicalDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Fakes;

/**
 * The notification prompt comes back for the session when the app, holding devices, may not post
 * notifications: on each return to the foreground and when a new device first connects.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionWatcherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<PhysicalDevice> devices = new ArrayList<>();
    private final List<ListenerRegistry.EntryObserver> observers = new ArrayList<>();
    /**
     * getAll returns the same list every time, so devices added later are seen the next time the
     * watcher looks.
     */
    private final ListenerRegistry registry = Fakes.proxy(ListenerRegistry.class, (name, args) -> {
        if (name.equals("getAll")) {
            return devices;
        }
        if (name.equals("addObserver")) {
            observers.add((ListenerRegistry.EntryObserver) args[0]);
        } else if (name.equals("removeObserver")) {
            observers.remove(args[0]);
        }
        return null;
    });
    private final PermissionChecker flags = new PermissionChecker(context, context.getSystemService(AlarmManager.class));
    private final LifecycleOwner process = new LifecycleOwner() {
        // createUnsafe skips the main-thread check, so the test can send lifecycle events straight
        // from the test thread.
        private final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    };

    private NotificationPermissionWatcher startWatcher() {
        // Notifications are blocked before the watcher starts, which is the condition under which
        // the prompt comes back.
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        NotificationPermissionWatcher watcher = new NotificationPermissionWatcher(context, registry,
                NotificationManagerCompat.from(context), process, flags);
        watcher.start();
        return watcher;
    }

    @Test
    public void foregroundWithDevicesAndBlockedNotificationsBringsThePromptBack() {
        startWatcher();
        ((LifecycleRegistry) process.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        // No device yet: nothing to be notified about.
        assertFalse(flags.hasNotificationPermission());

        // Adding a device sets nothing by itself; only the stop and start that follow, a return to
        // the foreground, set the flag.
        devices.add(Fakes.proxy(PhysicalDevice.class, null));
        ((LifecycleRegistry) process.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        ((LifecycleRegistry) process.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(flags.hasNotificationPermission());
    }

    @Test
    public void newDeviceConnectingBringsThePromptBackOnlyWhileStarted() {
        NotificationPermissionWatcher watcher = startWatcher();
        devices.add(Fakes.proxy(PhysicalDevice.class, null));
        // Stopping removes the watcher's observer, so a device update made while stopped has
        // nothing to reach.
        watcher.stop();
        assertTrue(observers.isEmpty());

        // Restarting registers a fresh observer, which the test calls directly as if the device
        // had just connected.
        watcher.start();
        // The process lifecycle is never started in this test, so the flag comes from this device
        // update alone.
        observers.get(0).onEntryUpdated(devices.get(0));
        assertTrue(flags.hasNotificationPermission());
    }
}
