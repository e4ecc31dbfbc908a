package testsupport;

import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Nordic's BleManager runs its delays (service discovery, sleep, request timeouts) on a new
 * java.util.Timer each, in real time, while the device stand-ins answer on the main looper in
 * looper time. On a loaded machine the looper falls behind and a request times out before its
 * answer is handled; a timer also outlives its test and fires into the next one. Here the delays
 * run on the manager's own handler, in the looper time that the stand-ins and the tests keep,
 * and end with the test's looper.
 */
@Implements(className = "no.nordicsemi.android.ble.BleManagerHandler", isInAndroidSdk = false)
public class ShadowBleManagerHandler {

    @RealObject
    private Object real;

    @Implementation
    public void postDelayed(Runnable task, long delayMillis) {
        Handler handler = ReflectionHelpers.getField(real, "handler");
        handler.postDelayed(task, delayMillis);
    }
}
