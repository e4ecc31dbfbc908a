package wrappersimpl;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.gallarex.btbattery.services.peldevik_group.stats.PeldevikAmperageStatisticCleanupWorker;

import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import polling.PollTrigger;

/**
 * Runs the peldevik amperage statistic cleanup on WorkManager once a day while started, that is
 * while any peldevik controller is known. The WorkManager is resolved on each call.
 */
public final class ProviderWrapperImpl implements PollTrigger {
    private static final String workName = "peldevik_amperage_statistic_cleanup";

    private final Provider workManagerProvider;

    public ProviderWrapperImpl(Provider workManagerProvider) {
        this.workManagerProvider = workManagerProvider;
    }

    /**
     * Keeps a schedule that is already there, so repeated starts do not push the next run back.
     */
    @Override
    public void start() {
        workManager().enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(PeldevikAmperageStatisticCleanupWorker.class, 1, TimeUnit.DAYS).build());
    }

    @Override
    public void stop() {
        workManager().cancelUniqueWork(workName);
    }

    private WorkManager workManager() {
        return (WorkManager) workManagerProvider.get();
    }
}
