/*
 * Counts rapid repeated taps on one key, keeping the count, the last key and the last tap time
 * between calls.
 */
package app.battery;

import android.os.SystemClock;

import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public final class TapCounter {

    private static final long TAP_WINDOW_MS = TimeUnit.SECONDS.toMillis(1);
    private final int requiredTaps;

    private int tapCount = 0;
    private String lastKey = "";
    private long lastTapTime = 0L;

    public TapCounter(int requiredTaps) {
        Preconditions.checkArgument(requiredTaps >= 1, "Invalid tap count: %d", requiredTaps);
        this.requiredTaps = requiredTaps;
    }

    /**
     * Resets on a new key or on a gap of more than one second, then counts this tap; with
     * requiredTaps 3, quick taps on one key return false, false, true, and true after that.
     */
    public boolean registerTap(String key) {
        if (lastKey != null && !key.equals(lastKey)) {
            tapCount = 0;
        }

        long now = SystemClock.elapsedRealtime();
        if (now - lastTapTime > TAP_WINDOW_MS) {
            tapCount = 0;
        }

        int taps = ++tapCount;

        lastKey = key;
        lastTapTime = now;
        Timber.d("Debug mode request: %d", taps);
        return tapCount >= requiredTaps;
    }
}
