package powerbinding;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.gallarex.btbattery.services.voltmeter.stats.VoltmeterStatisticCleanupWorker;

import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import power.PowerManager2;

/**
 * Runs the voltmeter statistic cleanup on WorkManager: once a day while enabled, and once at
 * once on update. The WorkManager is resolved on each call, so building the binding needs none.
 */
public final class PowerManagerBinding implements PowerManager2 {
    private static final String periodicWorkName = "voltmeter_statistic_cleanup";
    private static final String oneTimeWorkName = "voltmeter_statistic_cleanup_now";

    private final Provider workManagerProvider;

    public PowerManagerBinding(Provider workManagerProvider) {
        this.workManagerProvider = workManagerProvider;
    }

    /**
     * Keeps a schedule that is already there, so repeated calls do not push the next run back.
     */
    @Override
    public void enable() {
        workManager().enqueueUniquePeriodicWork(periodicWorkName, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(VoltmeterStatisticCleanupWorker.class, 1, TimeUnit.DAYS).build());
    }

    @Override
    public void disable() {
        workManager().cancelUniqueWork(periodicWorkName);
    }

    @Override
    public void update() {
        workManager().enqueueUniqueWork(oneTimeWorkName, ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.from(VoltmeterStatisticCleanupWorker.class));
    }

    private WorkManager workManager() {
        return (WorkManager) workManagerProvider.get();
    }
}
