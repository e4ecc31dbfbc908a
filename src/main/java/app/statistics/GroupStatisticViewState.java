/*
 * Value holder for everything the statistics screen shows: group name, selected moonrays, whether
 * a filter narrows them, loaded statistic items, the time-discrete mode and the epoch-millisecond
 * bounds of the displayed range. It has getters only. Callers change it by copying into a Builder
 * with toBuilder, overriding some fields and building a new instance. Fields the builder never
 * received fall back to the resolve defaults, and both lists must be non-null.
 */
package app.statistics;

import app.energy.GroupEnergyStats;

import java.util.Collections;
import java.util.List;

public class GroupStatisticViewState {

  private String groupName;

  private List<String> selectedMoonrays;

  /**
   * True when the selection holds fewer moonrays than the group offers, as the presenter computes
   * it.
   */
  private boolean isFilterSet;

  private final List<GroupEnergyStats> statisticItems;

  /**
   * The presenter reads 0 as hour-aligned energy statistics and 1 as day-aligned amperage
   * statistics, and throws on any other value.
   */
  private final int timeDiscrete;

  /**
   * Inclusive epoch-millisecond bounds; the end is one second before the next hour or the next
   * midnight.
   */
  private final long timestampStatisticsStartsFrom;
  private final long timestampStatisticsEndsBy;

  /**
   * Package-private, so instances come from the Builder. groupName may be null, but the two lists
   * may not.
   */
  GroupStatisticViewState(String groupName, List<String> selectedMoonrays, boolean isFilterSet,
                          List<GroupEnergyStats> statisticItems, int timeDiscrete,
                          long timestampStatisticsStartsFrom, long timestampStatisticsEndsBy) {
    if (selectedMoonrays == null) {
      throw new NullPointerException("selectedMoonrays is marked non-null but is null");
    }
    if (statisticItems == null) {
      throw new NullPointerException("statisticItems is marked non-null but is null");
    }
    this.groupName = groupName;
    this.selectedMoonrays = selectedMoonrays;
    this.isFilterSet = isFilterSet;
    this.statisticItems = statisticItems;
    this.timeDiscrete = timeDiscrete;
    this.timestampStatisticsStartsFrom = timestampStatisticsStartsFrom;
    this.timestampStatisticsEndsBy = timestampStatisticsEndsBy;
  }

  /**
   * Defaults that build applies to fields that were never set.
   */
  private static String resolveGroupName() {
    return "";
  }

  private static boolean resolveFilterSet() {
    return false;
  }

  private static List<String> resolveSelectedMoonrays() {
    return Collections.emptyList();
  }

  private static List<GroupEnergyStats> resolveStatisticItems() {
    return Collections.emptyList();
  }

  private static int resolveTimeDiscrete() {
    return 0;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getGroupName() {
    return groupName;
  }

  public List<String> getSelectedMoonrays() {
    return selectedMoonrays;
  }

  public List<GroupEnergyStats> getStatisticItems() {
    return statisticItems;
  }

  public int getTimeDiscrete() {
    return timeDiscrete;
  }

  public long getTimestampStatisticsEndsBy() {
    return timestampStatisticsEndsBy;
  }

  public long getTimestampStatisticsStartsFrom() {
    return timestampStatisticsStartsFrom;
  }

  public boolean isFilterSet() {
    return isFilterSet;
  }

  /**
   * Copies all seven fields, so a partial update keeps every other value. The lists are passed on
   * by reference, not copied.
   */
  public Builder toBuilder() {
    return new Builder()
      .setGroupName(groupName)
      .setSelectedMoonrays(selectedMoonrays)
      .setFilterSet(isFilterSet)
      .setStatisticItems(statisticItems)
      .setTimeDiscrete(timeDiscrete)
      .setTimestampStatisticsStartsFrom(timestampStatisticsStartsFrom)
      .setTimestampStatisticsEndsBy(timestampStatisticsEndsBy);
  }

  /**
   * Each value has a matching flag so build can tell an unset field from one set to a
   * default-looking value. The two timestamps have no flag and stay 0 when unset.
   */
  public static class Builder {
    private boolean groupNameSet;
    private String groupNameValue;
    private boolean selectedMoonraysSet;
    private List<String> selectedMoonraysValue;
    private boolean isFilterSetSet;
    private boolean isFilterSetValue;
    private boolean statisticItemsSet;
    private List<GroupEnergyStats> statisticItemsValue;
    private boolean timeDiscreteSet;
    private int timeDiscreteValue;
    private long timestampStatisticsStartsFrom;
    private long timestampStatisticsEndsBy;

    Builder() {}

    public GroupStatisticViewState build() {
      String groupName = !groupNameSet ? resolveGroupName() : groupNameValue;
      List<String> selectedMoonrays = !selectedMoonraysSet ? resolveSelectedMoonrays() : selectedMoonraysValue;
      boolean isFilterSet = !isFilterSetSet ? resolveFilterSet() : isFilterSetValue;
      List<GroupEnergyStats> statisticItems = !statisticItemsSet ? resolveStatisticItems() : statisticItemsValue;
      // The timestamps need no resolve step, because an unset long field is already 0.
      int timeDiscrete = !timeDiscreteSet ? resolveTimeDiscrete() : timeDiscreteValue;
      return new GroupStatisticViewState(groupName, selectedMoonrays, isFilterSet, statisticItems, timeDiscrete,
        timestampStatisticsStartsFrom, timestampStatisticsEndsBy);
    }

    public Builder setGroupName(String groupName) {
      groupNameValue = groupName;
      groupNameSet = true;
      return this;
    }

    public Builder setFilterSet(boolean isFilterSet) {
      isFilterSetValue = isFilterSet;
      isFilterSetSet = true;
      return this;
    }

    /**
     * Rejects null at set time as well, so the failure points at the caller rather than at build.
     */
    public Builder setSelectedMoonrays(List<String> selectedMoonrays) {
      if (selectedMoonrays == null) {
        throw new NullPointerException("selectedMoonrays is marked non-null but is null");
      }
      selectedMoonraysValue = selectedMoonrays;
      selectedMoonraysSet = true;
      return this;
    }

    public Builder setStatisticItems(List<GroupEnergyStats> statisticItems) {
      if (statisticItems == null) {
        throw new NullPointerException("statisticItems is marked non-null but is null");
      }
      statisticItemsValue = statisticItems;
      statisticItemsSet = true;
      return this;
    }

    public Builder setTimeDiscrete(int timeDiscrete) {
      timeDiscreteValue = timeDiscrete;
      timeDiscreteSet = true;
      return this;
    }

    /**
     * Unlike the flagged setters, these two take any value and record nothing about whether they
     * were set.
     */
    public Builder setTimestampStatisticsEndsBy(long timestampStatisticsEndsBy) {
      this.timestampStatisticsEndsBy = timestampStatisticsEndsBy;
      return this;
    }

    public Builder setTimestampStatisticsStartsFrom(long timestampStatisticsStartsFrom) {
      this.timestampStatisticsStartsFrom = timestampStatisticsStartsFrom;
      return this;
    }

    @Override
    public String toString() {
      return "PeldevikGroupStatisticContract.ViewState.ViewStateBuilder(groupName$value=" + groupNameValue
        + ", selectedMoonrays$value=" + selectedMoonraysValue + ", isFilterSet$value=" + isFilterSetValue
        + ", statisticItems$value=" + statisticItemsValue
        + ", timeDiscrete$value=" + timeDiscreteValue + ", timestampStatisticsStartsFrom=" + timestampStatisticsStartsFrom
        + ", timestampStatisticsEndsBy=" + timestampStatisticsEndsBy + ")";
    }
  }
}
