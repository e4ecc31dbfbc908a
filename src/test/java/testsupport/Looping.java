package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds. The device stand-ins (stubs/.../ble) answer after
 * a link latency in looper time, and Nordic's BleManager runs its delays there too
 * (ShadowBleManagerHandler); the server stand-in, WorkManager and RxJava's schedulers work in real
 * time, so both clocks move here. The wait gives up once 20 s have passed on both clocks: on a
 * loaded machine the looper falls behind real time, and the app is not failed for that; two
 * minutes are the end in any case.
 */
public final class Looping {

    private static final long STEP_MS = 100;
    private static final long WAIT_MS = 20000;

    private Looping() {
    }

    public static void until(BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long looped = STEP_MS;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        while (!condition.getAsBoolean()) {
            long waited = System.currentTimeMillis() - start;
            if (waited > WAIT_MS && looped > WAIT_MS || waited > 6 * WAIT_MS) {
                throw new AssertionError("Condition not reached in 20 s");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            looped += STEP_MS;
        }
    }
}
