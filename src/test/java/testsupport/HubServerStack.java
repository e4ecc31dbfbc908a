package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.HandlerThread;

import app.bluetooth.hubs.BleGattServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

/** The system's Bluetooth stack under the app's hub server. */
public final class HubServerStack {

    private HubServerStack() {
    }

    /**
     * Reports each of the three services the hub server adds as added, as the stack does: the
     * server adds the next one and starts after the last. Returns the server's GATT server.
     */
    public static BluetoothGattServer answerServices(BleGattServer server) {
        Looping.until(() -> ReflectionHelpers.getField(server, "gattServer") != null);
        BluetoothGattServer gattServer = ReflectionHelpers.getField(server, "gattServer");
        BluetoothGattServerCallback stack = shadowOf(gattServer).getGattServerCallback();
        List<BluetoothGattService> added = new ArrayList<>();
        while (added.size() < 3) {
            Looping.until(() -> services(server, gattServer).size() > added.size());
            BluetoothGattService service = services(server, gattServer).stream().filter(next -> !added.contains(next))
                    .findFirst().get();
            added.add(service);
            stack.onServiceAdded(BluetoothGatt.GATT_SUCCESS, service);
        }
        return gattServer;
    }

    /**
     * The services the GATT server holds, read on the server's own thread, where it adds them: the
     * shadow keeps them in a plain set, which a read from another thread can catch mid-add.
     */
    private static List<BluetoothGattService> services(BleGattServer server, BluetoothGattServer gattServer) {
        HandlerThread thread = ReflectionHelpers.getField(server, "gattThread");
        FutureTask<List<BluetoothGattService>> read = new FutureTask<>(gattServer::getServices);
        new Handler(thread.getLooper()).post(read);
        try {
            return read.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
