package statsalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.stats.StatsHandler;
import app.ui.PendingIntentCompat;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Keeps the alarm that wakes PollingBroadcastReceiver with ACTION_POLL_STATS, so that the energy
 * statistics of the peldevik controllers are collected every 20 minutes while one is registered.
 * The collector reports to it as its StatsHandler.
 */
public final class StatsScheduler implements StatsHandler {
    private static final String ACTION_POLL_STATS = "com.gallarex.multidevices.timer.ACTION_POLL_STATS";
    private static final long intervalMillis = TimeUnit.MINUTES.toMillis(20);

    private final Context context;
    private final AlarmManager alarmManager;

    public StatsScheduler(Context context, AlarmManager alarmManager) {
        this.context = context;
        this.alarmManager = alarmManager;
    }

    /**
     * A collectable controller is registered: the timer is armed unless one is already pending.
     */
    @Override
    public void onActive() {
        schedule();
    }

    /**
     * No collectable controller is left: the timer is dropped.
     */
    @Override
    public void onIdle() {
        cancel();
    }

    /**
     * A collection pass has ended: the next one is 20 minutes from now.
     */
    @Override
    public void onComplete() {
        reschedule();
    }

    /**
     * A failed pass is tried again at the next interval.
     */
    @Override
    public void onFailure() {
        reschedule();
    }

    /**
     * The clock, the time zone or the set of controllers changed: the timer is set again from now.
     */
    @Override
    public void onReset() {
        reschedule();
    }

    private void reschedule() {
        cancel();
        schedule();
    }

    private void schedule() {
        if (createPendingIntent(PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        Timber.tag("stats_alarm").d("Scheduling stats timer in %d min", TimeUnit.MILLISECONDS.toMinutes(intervalMillis));
        alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMillis,
                createPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void cancel() {
        PendingIntent pendingIntent = createPendingIntent(PendingIntent.FLAG_NO_CREATE);
        // The PendingIntent goes too, or the FLAG_NO_CREATE lookup in schedule would keep finding it.
        if (pendingIntent != null) {
            Timber.tag("stats_alarm").d("Cancelling stats timer");
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * The package, the action and request code 0 stay the same, so lookup, scheduling and
     * cancelling all match one PendingIntent.
     */
    private PendingIntent createPendingIntent(int flags) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(ACTION_POLL_STATS);
        return PendingIntentCompat.getBroadcastPendingIntent(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
