package app.stats;

import io.reactivex.Completable;

public interface StatsSource {
    /**
     * In PeldevikStatsCollector, this covers every collectable controller at call time.
     */
    Completable collect();
}
