package heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Remembers the day (UTC) a heartbeat was last reported, per user agent and for all of them, so
 * that each is reported at most once a day.
 */
final class HeartbeatStorage {
    private static final String PREFERENCES = "heartbeat_storage";
    private static final String GLOBAL = "global";
    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    private static HeartbeatStorage instance;

    private final SharedPreferences preferences;

    private HeartbeatStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static synchronized HeartbeatStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HeartbeatStorage(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True, and the day is recorded, when the user agent has not reported today.
     */
    synchronized boolean isSdkActive(String userAgent, long now) {
        return recordDay(userAgent, now);
    }

    /**
     * True, and the day is recorded, when no heartbeat was reported today.
     */
    synchronized boolean isGlobalActive(long now) {
        return recordDay(GLOBAL, now);
    }

    private boolean recordDay(String key, long now) {
        if (preferences.contains(key) && preferences.getLong(key, 0L) / DAY_MILLIS == now / DAY_MILLIS) {
            return false;
        }
        preferences.edit().putLong(key, now).apply();
        return true;
    }
}
