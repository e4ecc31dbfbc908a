package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds. Nordic's BleManager runs its delays (service
 * discovery, sleep, request timeouts) on java.util.Timer threads in real time, so a BLE session on
 * the device stand-ins (stubs/.../ble) needs real time to pass as well as the looper to run.
 */
public final class Looping {

    private Looping() {
    }

    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 8000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Condition not reached in 8 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
