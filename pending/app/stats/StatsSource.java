package app.stats;

import oc.b_2;

public interface StatsSource {
    /**
     * In PeldevikStatsCollector, this covers every collectable controller at call time.
     */
    b_2 collect();
}
