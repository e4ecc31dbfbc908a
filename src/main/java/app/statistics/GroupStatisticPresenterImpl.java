/*
 * Drives the group statistics screen. On attach it resolves the group and selects its
 * non-multiplexer moonrays by default. It then loads statistics for that selection over a 31-day
 * look-back, computes the displayed time range and pushes one view state to the view. A new
 * selection, a new time-discrete value or a notification from the stats source each rebuild the
 * view state through toBuilder and push it again. Loading must come before the range is computed,
 * because the range start comes from the earliest loaded item. The saved state holds only the
 * selection, so the time-discrete mode resets to 0 on each attach.
 */
package app.statistics;

import android.os.Parcelable;

import app.device.ControllerStatusMapper;
import app.energy.GroupEnergyStats;
import app.energy.StatsApi;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;

import com.google.common.collect.Range;

import device.PhysicalDeviceType;

import presenter.ExtendedView;
import presenter.SavedStateBasePresenter;

import mvp.presenter.PresenterView;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.stream.Collectors;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.val;

public class GroupStatisticPresenterImpl extends SavedStateBasePresenter
  implements GroupStatisticPresenter {

  /**
   * Both look-back windows are 31 days; loadStatistics subtracts them from the hour-aligned or
   * day-aligned current time.
   */
  private static final long hourlyWindowMillis = TimeUnit.DAYS.toMillis(31);
  private static final long dailyWindowMillis = TimeUnit.DAYS.toMillis(31);

  private final String groupName;

  private final ControllerService groupRepository;
  private final StatsApi statisticsRepository;
  /**
   * Held in one field so the same listener object goes to addControllerListener on attach and to
   * removeControllerListener on detach.
   */
  private final StatsApi.StatsCallback groupChangeListener = this::onGroupChanged;

  private GroupStatisticViewState viewState;
  /**
   * Count of non-multiplexer moonrays found at attach. A selection smaller than this marks the
   * filter as set, e.g. 3 selected of 5 gives true.
   */
  private int availableItemCount;

  public GroupStatisticPresenterImpl(ControllerService groupRepository,
                                     StatsApi statisticsRepository, String groupName) {
    this.groupRepository = groupRepository;
    this.statisticsRepository = statisticsRepository;
    this.groupName = groupName;
    viewState = GroupStatisticViewState.builder()
      .build();
  }

  /**
   * Returns midnight, in the system zone, of the day holding the earliest firstTimestamp among the
   * loaded items. With no items it falls back to startTime minus 31 days, which keeps startTime's
   * hour.
   */
  private LocalDateTime resolveStartTime(LocalDateTime startTime) {
    val earliestItemTime = viewState.getStatisticItems().stream()
      .min(Comparator.comparingLong(GroupEnergyStats::getFirstTimestamp))
      .map(time -> java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(time.getFirstTimestamp()), java.time.ZoneId.systemDefault()))
      .map(time -> time.withHour(0).withMinute(0).withSecond(0).withNano(0));

    if (earliestItemTime.isPresent()) {
      return earliestItemTime.get();
    } else {
      return startTime.minus(dailyWindowMillis, ChronoUnit.MILLIS);
    }
  }

  private Range<Instant> computeTimeRange() {
    // Truncated to the hour, so at 10:47 mode 0 ends at 11:00 and mode 1 ends at the next
    // midnight, before the one-second pullback below.
    val now = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0);
    LocalDateTime startTime = now;
    LocalDateTime endTime = now;
    switch (viewState.getTimeDiscrete()) {
      case 0:
        startTime = resolveStartTime(startTime);
        endTime = endTime.plusHours(1);
        break;

      case 1:
        // Moving to midnight first only matters for the fallback, which then lands on midnight 31
        // days back.
        startTime = startTime.withHour(0);
        startTime = resolveStartTime(startTime);
        endTime = endTime.withHour(0).plusDays(1);
        break;

      default:
        // Only modes 0 and 1 are handled; any other value throws here.
        throw new IllegalStateException("Unexpected value: " + viewState.getTimeDiscrete());
    }
    // Pulls the end back one second so the closed range stops just before the next boundary, e.g.
    // 11:00 becomes 10:59:59.
    endTime = endTime.minusSeconds(1);
    return Range.closed(
      startTime.atZone(ZoneId.systemDefault()).toInstant(),
      endTime.atZone(ZoneId.systemDefault()).toInstant());
  }

  /**
   * Casts the inherited view field, so the attached view must be a GroupStatisticView.
   */
  private void pushViewState() {
    ((GroupStatisticView) view).onViewStateChanged(viewState);
  }

  private static boolean isNotMultiplexer(PeldevikController controller) {
    return controller.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer;
  }

  /**
   * The name argument is never compared, so every notification reloads this group's items and
   * pushes them, leaving the time range as it was.
   */
  private void onGroupChanged(String groupName) {
    reloadItems();
    pushViewState();
  }

  /**
   * Mode 0 asks for energy stats from the current hour minus 31 days, and mode 1 asks for amperage
   * stats from today's midnight minus 31 days. Both filter by the selected moonrays.
   */
  private List<GroupEnergyStats> loadStatistics() {
    long fromTimestamp;
    List<GroupEnergyStats> groupStatisticItems;
    switch (viewState.getTimeDiscrete()) {
      case 0:
        fromTimestamp = LocalDateTime.now()
          .withMinute(0).withSecond(0).withNano(0)
          .minus(hourlyWindowMillis, ChronoUnit.MILLIS)
          .atZone(ZoneId.systemDefault())
          .toInstant()
          .toEpochMilli();
        groupStatisticItems = statisticsRepository.getEnergyStats(groupName,
          viewState.getSelectedMoonrays(), fromTimestamp);
        break;

      case 1:
        fromTimestamp = LocalDateTime.now()
          .withHour(0).withMinute(0).withSecond(0).withNano(0)
          .minus(dailyWindowMillis, ChronoUnit.MILLIS)
          .atZone(ZoneId.systemDefault())
          .toInstant()
          .toEpochMilli();
        groupStatisticItems = statisticsRepository.getAmperageStats(groupName,
          viewState.getSelectedMoonrays(), fromTimestamp);
        break;
      default:
        throw new IllegalStateException("Unexpected value: " + viewState.getTimeDiscrete());
    }
    return groupStatisticItems;
  }

  private void refreshTimeRange() {
    // Must run before computeTimeRange, which reads its start from the freshly loaded items; in
    // the other order the range would follow the previous selection or mode.
    reloadItems();
    val timeRange = computeTimeRange();
    viewState = viewState.toBuilder()
      .setTimestampStatisticsStartsFrom(timeRange.lowerEndpoint().toEpochMilli())
      .setTimestampStatisticsEndsBy(timeRange.upperEndpoint().toEpochMilli())
      .build();
    pushViewState();
  }

  private void reloadItems() {
    viewState = viewState.toBuilder()
      .setStatisticItems(loadStatistics())
      .build();
  }

  /**
   * Needs availableItemCount already set, since the filter flag compares the restored selection's
   * size with it.
   */
  private void restoreSavedState(GroupStatisticSavedState savedState) {
    viewState = viewState.toBuilder()
      .setSelectedMoonrays(savedState.getSelectedMoonrays())
      .setFilterSet(savedState.getSelectedMoonrays().size() < availableItemCount)
      .build();
  }

  @Override
  public void detachView(PresenterView presenterView) {
    // Routes detach through onViewDetached so the stats listener is removed as well.
    onViewDetached((GroupStatisticView) presenterView);
  }

  /**
   * Opens the filter through the router, which must be a StatisticFilterViewContract, passing the
   * group and the current selection. Nothing is stored here.
   */
  @Override
  public void saveSelection() {
    ((StatisticFilterViewContract) router).openStatisticFilter(groupName, viewState.getSelectedMoonrays());
  }

  @Override
  public void onSelectionChanged(List<String> selectedMoonrays) {
    // Marks the filter as set when fewer than all available moonrays are chosen; refreshTimeRange
    // then reloads statistics for the new selection.
    viewState = viewState.toBuilder()
      .setSelectedMoonrays(selectedMoonrays)
      .setFilterSet(selectedMoonrays.size() < availableItemCount)
      .build();
    refreshTimeRange();
  }

  public void onViewAttached(GroupStatisticView groupStatisticView, Parcelable savedState) {
    // This reaches the base class restoreState, not the override below, so there is no loop back
    // into this method.
    super.restoreState(groupStatisticView, savedState);
    statisticsRepository.addControllerListener(groupChangeListener);
    val groupRO = groupRepository.findByPath(groupName);
    // An unknown group path throws before any view state is built.
    if (!groupRO.isPresent()) {
      throw new IllegalStateException("Unknown group " + groupName);
    }
    val group = (PeldevikGroup) groupRO.get();

    // Multiplexer controllers are left out, and the rest are mapped to the strings that serve both
    // as the default selection and as the item count.
    List<String> moonrays = (List<String>) group.getMoonrays().stream()
      .filter(controller -> isNotMultiplexer((PeldevikController) controller))
      .map(new ControllerStatusMapper())
      .collect(Collectors.toList());
    availableItemCount = moonrays.size();
    // Starts with everything selected, no items, both timestamps at the current time and mode 0. A
    // saved selection then overrides the default.
    viewState = viewState.toBuilder()
      .setGroupName(group.getName())
      .setSelectedMoonrays(moonrays)
      .setStatisticItems(Collections.emptyList())
      .setTimestampStatisticsEndsBy(System.currentTimeMillis())
      .setTimestampStatisticsStartsFrom(System.currentTimeMillis())
      .setTimeDiscrete(0)
      .build();
    if (savedState != null) {
      restoreSavedState((GroupStatisticSavedState) savedState);
    }
    refreshTimeRange();
  }

  public void onViewDetached(GroupStatisticView groupStatisticView) {
    super.detachView(groupStatisticView);
    // Removes the same listener instance that onViewAttached registered.
    statisticsRepository.removeControllerListener(groupChangeListener);
  }

  @Override
  public void onTimeDiscreteChanged(int timeDiscrete) {
    // Skips the reload when the mode is unchanged. Values other than 0 and 1 are stored and then
    // make refreshTimeRange throw.
    if (viewState.getTimeDiscrete() == timeDiscrete) {
      return;
    }
    viewState = viewState.toBuilder()
      .setTimeDiscrete(timeDiscrete)
      .build();
    refreshTimeRange();
  }

  @Override
  public Parcelable saveState() {
    // Only the selection is saved; the mode and the loaded items are rebuilt on restore.
    return new GroupStatisticSavedState.Builder()
      .setSelectedMoonrays(viewState.getSelectedMoonrays())
      .build();
  }

  @Override
  public void restoreState(ExtendedView view, Parcelable savedState) {
    // Restoring is the attach entry point: it rebuilds everything from the repositories and then
    // applies the saved selection.
    onViewAttached((GroupStatisticView) view, savedState);
  }
}
