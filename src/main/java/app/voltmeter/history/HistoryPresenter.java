/*
 * Drives a voltmeter's history screen. It finds the voltmeter profile by name, loads energy
 * readings from ProfileService for a window reaching 31 days back, and works out the shown time
 * range in the system zone. It then renders an immutable VoltmeterStatisticViewState. Every change
 * goes through state.toBuilder(), so start must create the state before anything else reads it.
 * The time-discrete value selects hourly (0) or daily (1) handling. A profile listener, active
 * between start and stop, reloads readings and renders again when a profile is added.
 */
package app.voltmeter.history;

import app.battery3.BatteryStatus;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;
import com.google.common.collect.Range;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import mvp.presenter.PresenterView;
import power.PowerManager2;
import presenter.BasePresenter;
import device.registry.DeviceRegistry;
import app.voltmeter4.VoltmeterEnergyStats;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class HistoryPresenter extends BasePresenter implements VoltmeterStatisticsView {

  public interface Factory {
    HistoryPresenter create(String voltmeterName);
  }

  /**
   * Both constants equal 31 days. monthMillis sets the start of the hourly query, and
   * monthMillisShift sets the daily query start and the earliestStart fallback.
   */
  private static final long monthMillis = TimeUnit.DAYS.toMillis(31);
  private static final long monthMillisShift = TimeUnit.DAYS.toMillis(31);

  private final PowerManager2 updater;
  private final DeviceRegistry fetcher;
  private final VoltmeterDevice voltmeter;
  private final ProfileService repository;
  /**
   * onProfileAdded replaces the readings and renders, but keeps the earlier start and end
   * timestamps. Removals are ignored.
   */
  private final ProfileService.ProfileListener listener = new ProfileService.ProfileListener() {
    @Override
    public void onProfileAdded(String profileName) {
      refreshReadings(HistoryPresenter.this);
      notifyStateChanged(HistoryPresenter.this);
    }

    @Override
    public void onProfileRemoved(String s) {
    }
  };

  private VoltmeterStatisticViewState state;

  public HistoryPresenter(ProfileService repository,
                          PowerManager2 updater,
                          DeviceRegistry fetcher,
                          String deviceName) {
    this.repository = repository;
    this.updater = updater;
    this.fetcher = fetcher;

    // If no profile has this name, construction fails at once with IllegalArgumentException.
    voltmeter = repository.findProfileByName(deviceName)
      .orElseThrow(() -> new IllegalArgumentException("Voltmeter does not exist: " + deviceName));
  }

  /**
   * Start of the day of the earliest loaded reading, or the fallback moved back by the history span.
   */
  private LocalDateTime earliestStart(LocalDateTime fallback) {
    // Takes the smallest timestamp among the loaded items and moves it to midnight of its day in
    // the system zone. For example, a reading at 09:42 gives 00:00 of that day. With no items, the
    // result is the fallback minus 31 days.
    return ((List<VoltmeterEnergyStats>) state.getStatisticItems()).stream()
      .min(Comparator.comparingLong(VoltmeterEnergyStats::getTimestamp))
      .map(VoltmeterEnergyStats::getTimestamp)
      .map(Instant::ofEpochMilli)
      .map(x -> x.atZone(ZoneId.systemDefault()))
      .map(ZonedDateTime::toLocalDateTime)
      .map(x -> x.withHour(0).withMinute(0).withSecond(0).withNano(0))
      .orElse(fallback.minus(monthMillisShift, ChronoUnit.MILLIS));
  }

  private Range buildTimeRange() {
    // Now is cut to the hour, so 14:37:12 becomes 14:00.
    final LocalDateTime nowDateTime = LocalDateTime.now()
      .withMinute(0)
      .withSecond(0)
      .withNano(0);

    final LocalDateTime startDateTime;
    final LocalDateTime endDateTime;

    // Hourly mode ends at the next hour: 14:00 becomes 15:00. Daily mode uses today's midnight as
    // the fallback and tomorrow's midnight as the end. Any other value throws.
    switch (state.getTimeDiscrete()) {
      case 0: // hourly
        startDateTime = earliestStart(nowDateTime);
        endDateTime = nowDateTime.plusHours(1);
        break;
      case 1: // daily
        final LocalDateTime nowDayBegin = nowDateTime.withHour(0);
        startDateTime = earliestStart(nowDayBegin);
        endDateTime = nowDayBegin.plusDays(1);
        break;
      default:
        throw new IllegalStateException("Unexpected value: " + state.getTimeDiscrete());
    }

    final ZoneId zone = ZoneId.systemDefault();
    // One second is taken off so the closed range stops just before the next slot. For example, an
    // end of 15:00 becomes 14:59:59.
    final LocalDateTime exclusiveEndDateTime = endDateTime.minusSeconds(1);
    return Range.closed(startDateTime.atZone(zone).toInstant(),
      exclusiveEndDateTime.atZone(zone).toInstant());
  }

  private void dispatchState() {
    ((VoltmeterStatisticsRenderer) view).renderStatistics(state);
  }

  private List<VoltmeterEnergyStats> queryReadings() {
    switch (state.getTimeDiscrete()) {
      case 0: // hourly
        // Hourly readings start at the current hour minus 31 days, passed as epoch milliseconds.
        return repository.findEnergyStatsRange(voltmeter.getLogicalId(),
          LocalDateTime.now()
            .withMinute(0)
            .withSecond(0)
            .withNano(0)
            .minus(monthMillis, ChronoUnit.MILLIS)
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli());
      case 1: // daily
        // Daily readings start at today's midnight minus 31 days, using a different repository
        // method than the hourly query.
        return repository.findEnergyStats(voltmeter.getLogicalId(),
          LocalDateTime.now()
            .withHour(0)
            .withMinute(0)
            .withSecond(0)
            .withNano(0)
            .minus(monthMillisShift, ChronoUnit.MILLIS)
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli());
      default:
        throw new IllegalStateException("Unexpected value: " + state.getTimeDiscrete());
    }
  }

  private void initialize() {
    // The connectivity state is read once from the device registry here and is not refreshed later
    // by this class.
    final BatteryStatus hub = fetcher.getDevice(voltmeter.getLogicalId());
    state = state.toBuilder()
      .withDeviceName(voltmeter.getDisplayName())
      .withConnectivityState(hub.getHubSignalSet())
      .build();
    reloadRange();
  }

  private void reloadRange() {
    // Readings must load first, because buildTimeRange reads the new items through earliestStart.
    loadReadings();

    final Range statsPeriod = buildTimeRange();
    state = state.toBuilder()
      .withTimestampStart(((Instant) statsPeriod.lowerEndpoint()).toEpochMilli())
      .withTimestampEnd(((Instant) statsPeriod.upperEndpoint()).toEpochMilli())
      .build();
    dispatchState();
  }

  private void loadReadings() {
    state = state.toBuilder()
      .withStatisticItems(queryReadings())
      .build();
  }

  @Override
  public void detachView(PresenterView view) {
    // Delegates to stop, which also removes the profile listener.
    stop((VoltmeterStatisticsRenderer) view);
  }

  @Override
  public void showLoading() {
    updater.update();
  }

  @Override
  public void attachView(PresenterView view) {
    // Delegates to start, which also builds a fresh state and reloads everything.
    start((VoltmeterStatisticsRenderer) view);
  }

  public void start(VoltmeterStatisticsRenderer view) {
    super.attachView(view);
    repository.addListener(listener);
    // Each start resets the state to hourly mode with no items and both timestamps at now.
    // initialize then fills in the name, connectivity, readings and range.
    state = VoltmeterStatisticViewState.builder()
      .withStatisticItems(Collections.emptyList())
      .withTimestampEnd(System.currentTimeMillis())
      .withTimestampStart(System.currentTimeMillis())
      .withTimeDiscrete(0)
      .build();
    initialize();
  }

  public void stop(VoltmeterStatisticsRenderer view) {
    super.detachView(view);
    repository.removeListener(listener);
  }

  @Override
  public void showSignalLevel(int signalLevel) {
    // The incoming value is used as the time-discrete mode. An unchanged value skips the reload. A
    // value other than 0 or 1 makes the query throw IllegalStateException after the state already
    // holds it.
    if (state.getTimeDiscrete() == signalLevel) {
      return;
    }

    state = state.toBuilder()
      .withTimeDiscrete(signalLevel)
      .build();
    reloadRange();
  }

  /**
   * These static helpers let the anonymous listener reach private methods through the presenter
   * instance.
   */
  static void notifyStateChanged(HistoryPresenter presenter) {
    presenter.dispatchState();
  }

  static void refreshReadings(HistoryPresenter presenter) {
    presenter.loadReadings();
  }
}
