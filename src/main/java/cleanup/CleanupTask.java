package cleanup;

import app.voltmeter.VoltmeterDao;
import app.voltmeter.VoltmeterDao.CountRequest;
import app.voltmeter.VoltmeterEnergyStat;
import app.voltmeter.VoltmeterMapper;
import app.voltmeter3.ProfileStore;
import app.voltmeter3.VoltmeterDevice;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Compacts old voltmeter statistics: for every stored voltmeter, the readings older than the
 * retention period are folded into one averaged reading per hour, so the history charts keep
 * their hourly values while the table stops growing.
 */
public final class CleanupTask implements Runnable {

    /**
     * Raw readings are kept for one day, the period the cleanup worker is scheduled with.
     */
    static final long RETENTION_MILLIS = TimeUnit.DAYS.toMillis(1);

    private static final long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

    private final ProfileStore voltmeters;
    private final VoltmeterDao statisticDao;
    private final VoltmeterDao voltmeterDao;

    public CleanupTask(ProfileStore voltmeters, VoltmeterDao statisticDao, VoltmeterDao voltmeterDao) {
        this.voltmeters = voltmeters;
        this.statisticDao = statisticDao;
        this.voltmeterDao = voltmeterDao;
    }

    @Override
    public void run() {
        // Buckets are whole hours since the epoch, so the cutoff is rounded down to an hour and
        // no bucket is split between compacted and raw readings.
        long cutoff = (System.currentTimeMillis() - RETENTION_MILLIS) / HOUR_MILLIS * HOUR_MILLIS;
        for (VoltmeterDevice voltmeter : voltmeters.getProfiles()) {
            long voltmeterId = VoltmeterMapper.parseVoltmeterId(voltmeter.getLogicalId());
            List<CountRequest> buckets = statisticDao.list(voltmeterId, cutoff);
            for (CountRequest bucket : buckets) {
                VoltmeterEnergyStat average = new VoltmeterEnergyStat();
                average.voltmeterUuid = voltmeterId;
                average.timestamp = bucket.startTime;
                // list puts the bucket's AVG(voltage) into count.
                average.voltage = bucket.count;
                // Deletes the bucket's rows and stores the average in one transaction.
                voltmeterDao.replaceWithMean(voltmeterId, bucket, average);
            }
        }
    }
}
