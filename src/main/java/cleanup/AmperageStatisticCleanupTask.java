package cleanup;

import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.controller.db.PeldevikGroupDao;
import app.controller.db.SnapshotRecord;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Deletes the amperage statistics of every peldevik controller that are older than the retention
 * period.
 */
public final class AmperageStatisticCleanupTask implements Runnable {

    /**
     * Readings are kept for one day, the period the cleanup worker is scheduled with.
     */
    static final long RETENTION_MILLIS = TimeUnit.DAYS.toMillis(1);

    private final ControllerStore controllers;
    private final PeldevikGroupDao amperageDao;
    private final PeldevikGroupDao statisticDao;

    public AmperageStatisticCleanupTask(ControllerStore controllers, PeldevikGroupDao amperageDao,
                                        PeldevikGroupDao statisticDao) {
        this.controllers = controllers;
        this.amperageDao = amperageDao;
        this.statisticDao = statisticDao;
    }

    @Override
    public void run() {
        long cutoff = System.currentTimeMillis() - RETENTION_MILLIS;
        for (Object item : controllers.listAllKeys()) {
            PeldevikController controller = (PeldevikController) item;
            // Rows are stored under the controller's logical id (see ReadingStore.saveRecord).
            List<SnapshotRecord> expired = amperageDao.getSnapshotsUpTo(controller.getLogicalId(), cutoff);
            for (SnapshotRecord record : expired) {
                // Deletes the stats row with the record's id.
                statisticDao.deleteSnapshot(record);
            }
        }
    }
}
