/*
 * Declares how EnergyStats rows are stored and then read back as daily or hourly totals, for one
 * controller or a list of controllers, from a start timestamp onward.
 */
package app.controller.db;

import java.util.List;

public interface EnergyStatsDao {
    void insertStats(final EnergyStats stats);

    List getDailyStatsForController(final String controllerUuid, final long beginTimestamp);

    List getDailyStatsForControllers(final List controllerUuids, final long beginTimestamp);

    List getHourlyStatsForController(final String controllerUuid, final long beginTimestamp);

    List getHourlyStatsForControllers(final List controllerUuids, final long beginTimestamp);
}
