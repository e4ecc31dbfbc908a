/*
 * Loads energy statistics for one named device and pushes a ViewState to the attached view.
 * attachView registers a repository listener, resets the state and loads the controller's display
 * name. The current discreteness, 0 or 1, then picks which repository query runs and how the shown
 * time range is rounded. Every change rebuilds the immutable ViewState through its builder and
 * ends with render. viewState is only set in attachView, so setTimeDiscrete needs attachView to
 * have run first.
 */
package statistics;

import app.energy.EnergyStats;
import app.energy.StatsApi;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import ranges.VoltageStatsPeriod;
import app.stats.StatsHandler;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Optional;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class StatisticsPresenter extends BasePresenter implements StatisticsActions {

    private static final long queryWindowMillis;
    private final ControllerService controllerRegistry;
    private final StatsApi statisticsRepository;
    /**
     * Kept in a field so the same instance is passed to add and removeControllerListener;
     * reloadStatistics ignores its string argument.
     */
    private final StatsApi.StatsCallback refreshListener = air -> reloadStatistics(air);
    private final String deviceName;
    private static final long fallbackWindowMillis;
    private final StatsHandler statisticsManager;
    private ViewState viewState;

    static {
        final TimeUnit days = TimeUnit.DAYS;
        // Both windows are 31 days in milliseconds, 31 × 86,400,000 = 2,678,400,000: one sets how
        // far back the repository is queried, the other the range start when there are no items.
        queryWindowMillis = days.toMillis(31L);
        fallbackWindowMillis = days.toMillis(31);
    }

    public StatisticsPresenter(ControllerService controllerRegistry,
                               StatsApi statisticsRepository,
                               StatsHandler statisticsManager,
                               String deviceName) {

        this.controllerRegistry = controllerRegistry;
        this.statisticsRepository = statisticsRepository;
        this.statisticsManager = statisticsManager;
        this.deviceName = deviceName;

    }

    // Start of the day of the earliest item, or a fixed window back from the given time when there are none.
    private LocalDateTime resolveStartTime(LocalDateTime now) {
        // Items are compared by first timestamp; the mapped result is read below as an
        // epoch-millisecond Long.
        Optional earliest = viewState.getStatisticItems().stream()
                .min(Comparator.comparingLong(EnergyStats::getFirstTimestamp))
                .map(new TimestampMapper());

        if (earliest.isPresent()) {
            return Instant.ofEpochMilli((Long) earliest.get())
                    .atZone(ZoneId.systemDefault()).toLocalDateTime()
                    .withHour(0).withMinute(0).withSecond(0).withNano(0);
        } else {
            // With no items, start is 31 days before now and keeps now's time of day rather than
            // midnight.
            return now.minus(fallbackWindowMillis, ChronoUnit.MILLIS);
        }
    }

    private VoltageStatsPeriod buildTimeRange() {
        LocalDateTime now = LocalDateTime.now()
                .withMinute(0).withSecond(0).withNano(0);

        LocalDateTime start;
        LocalDateTime end;

        int discrete = viewState.getTimeDiscrete();
        // Hourly (0): the range ends at the last second of the current hour, e.g. at 14:37 now
        // becomes 14:00 and end becomes 14:59:59.
        if (discrete == 0) {
            start = resolveStartTime(now);
            end = now.plusHours(1);
            end = end.minusSeconds(1);
        } else if (discrete == 1) {
            // Daily (1): now moves to midnight, so end is 23:59:59 today and the fallback start is
            // also midnight, 31 days back.
            now = now.withHour(0);
            start = resolveStartTime(now);
            end = now.plusDays(1);
            end = end.minusSeconds(1);
        } else {
            throw new IllegalStateException("Unexpected value: " + viewState.getTimeDiscrete());
        }

        ZoneId zone = ZoneId.systemDefault();
        Instant begin = start.atZone(zone).toInstant();
        Instant finish = end.atZone(zone).toInstant();

        return VoltageStatsPeriod.of(begin, finish);
    }

    private void notifyView() {
        ((StatisticsView)view).render(viewState);
    }

    private void reloadStatistics(String source) {
        updateStatisticItems();
        notifyView();
    }

    private List queryStatisticItems() {
        LocalDateTime now = LocalDateTime.now()
                .withHour(0).withMinute(0).withSecond(0).withNano(0);

        int discrete = viewState.getTimeDiscrete();
        // Both branches query from midnight 31 days ago; discreteness only chooses between
        // getGroupEnergyStats and getEnergySnapshots.
        if (discrete == 0) {
            LocalDateTime startTime = now.minus(queryWindowMillis, ChronoUnit.MILLIS);
            long epochMs = startTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            return statisticsRepository.getGroupEnergyStats(deviceName, epochMs);
        } else if (discrete == 1) {
            LocalDateTime startTime = now.minus(queryWindowMillis, ChronoUnit.MILLIS);
            long epochMs = startTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            return statisticsRepository.getEnergySnapshots(deviceName, epochMs);
        } else {
            // A value other than 0 or 1 passed to setTimeDiscrete is already stored in viewState
            // when this throws.
            throw new IllegalStateException("Unexpected value: " + viewState.getTimeDiscrete());
        }
    }

    private void loadController() {
        Optional controller = controllerRegistry.findNamedKey(deviceName);

        // An unknown device name makes attachView throw here.
        if (!controller.isPresent()) {
            throw new IllegalStateException("Controller is missing");
        }

        viewState = viewState.toBuilder()
                .deviceName(((PeldevikController) controller.get()).getDisplayName())
                .build();

        updateTimeRange();
    }

    private void updateTimeRange() {
        // Items are loaded first because buildTimeRange derives the range start from them.
        updateStatisticItems();

        VoltageStatsPeriod range = buildTimeRange();

        viewState = viewState.toBuilder()
                .timestampStatisticsStartsFrom(((Instant) range.getStart()).toEpochMilli())
                .timestampStatisticsEndsBy(((Instant) range.getEnd()).toEpochMilli())
                .build();

        notifyView();
    }

    private void updateStatisticItems() {
        List items = queryStatisticItems();

        viewState = viewState.toBuilder()
                .statisticItems(items)
                .build();
    }

    @Override
    public void detachView(PresenterView presenterView) {
        // These overloads cast and forward to the StatisticsView versions; a view of another type
        // throws ClassCastException.
        detachView((StatisticsView) presenterView);
    }

    @Override
    public void attachView(PresenterView presenterView) {
        attachView((StatisticsView) presenterView);
    }

    public void attachView(StatisticsView view) {
        super.attachView(view);

        statisticsRepository.addControllerListener(refreshListener);

        // State is rebuilt on each attach, so discreteness returns to 0 and both bounds equal the
        // attach time until loadController replaces them.
        viewState = ViewState.builder()
                .statisticItems(Collections.emptyList())
                .timestampStatisticsEndsBy(System.currentTimeMillis())
                .timestampStatisticsStartsFrom(System.currentTimeMillis())
                .timeDiscrete(0)
                .build();

        loadController();
    }

    public void detachView(StatisticsView view) {
        super.detachView(view);

        statisticsRepository.removeControllerListener(refreshListener);
    }

    @Override
    public void refresh() {
        // Reloads nothing itself; it only calls onReset on the stats handler.
        statisticsManager.onReset();
    }

    @Override
    public void setTimeDiscrete(int discrete) {
        // An unchanged value returns early, with no query and no render.
        if (viewState.getTimeDiscrete() == discrete) {
            return;
        }

        viewState = viewState.toBuilder()
                .timeDiscrete(discrete)
                .build();

        updateTimeRange();
    }
}
