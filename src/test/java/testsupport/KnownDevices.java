package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Looper;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.GattStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDeviceType;

import org.robolectric.RuntimeEnvironment;

/**
 * The running app (the manifest's MainApplication, started) and stand-in devices added to it as
 * discovery adds a found device: the app's device registry opens its session, and the first
 * connection makes its logical devices.
 */
public final class KnownDevices {

    private static final List<GattStandIn> ADDED = new ArrayList<>();
    private static MainApplication addedTo;

    private KnownDevices() {
    }

    public static MainApplication app() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** The logical devices the app made for the device, once its session connected. */
    public static List<HostedDevice> add(GattStandIn device, PhysicalDeviceType type) {
        device.switchOn();
        if (addedTo != app()) {
            // Devices an earlier test left in its own app are not this app's to forget.
            ADDED.clear();
            addedTo = app();
        }
        ADDED.add(device);
        app().getNetworkClient().expire(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress(device.address).name(device.name).type(type).build());
        Looping.until(() -> !of(device).isEmpty());
        return of(device);
    }

    public static List<HostedDevice> of(GattStandIn device) {
        return ((java.util.Collection<?>) app().getCredentialStore().allSessions()).stream().map(HostedDevice.class::cast)
                .filter(d -> device.address.equals(d.getPhysicalDevice().deviceAddress())).collect(Collectors.toList());
    }

    /**
     * Removes the added devices as the user does and waits until their links are down, so that no
     * BLE work of this test is left to run while the next test's app starts.
     */
    public static void forgetAll() {
        for (GattStandIn device : addedTo == app() ? ADDED : List.<GattStandIn>of()) {
            of(device).forEach(d -> app().getNetworkClient().evict(d.getPhysicalDevice()));
            Looping.until(() -> !device.isLinked());
        }
        ADDED.clear();
    }

    /** Fires the background poll alarm the app has armed, as AlarmManager would. */
    public static void pollAlarm() {
        try {
            PendingIntent poll = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
            poll.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
