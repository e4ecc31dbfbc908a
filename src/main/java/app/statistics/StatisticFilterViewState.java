/*
 * State of the filter dialog: every listed device keyed by its sorted position, plus the set of
 * selected positions. Changes go through toBuilder, which copies both fields, so a caller can
 * replace one and keep the other. Unset fields fall back to empty collections.
 */
package app.statistics;

import app.fenvivio.VisitableDevice;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class StatisticFilterViewState {

  /**
   * Unlike the selection, this map has no null check in the constructor or in its setter.
   */
  private Map<Integer, VisitableDevice> allMoonrays;

  /**
   * Keys of allMoonrays, chosen by the user or defaulted by the presenter.
   */
  private Set<Integer> selectedMoonrays;

  StatisticFilterViewState(Map<Integer, VisitableDevice> allMoonrays, Set<Integer> selectedMoonrays) {
    if (selectedMoonrays == null) {
      throw new NullPointerException("selectedMoonrays is marked non-null but is null");
    }
    this.allMoonrays = allMoonrays;
    this.selectedMoonrays = selectedMoonrays;
  }

  private static Map<Integer, VisitableDevice> defaultAllMoonrays() {
    return Collections.emptyMap();
  }

  private static Set<Integer> defaultSelectedMoonrays() {
    return Collections.emptySet();
  }

  public static Builder builder() {
    return new Builder();
  }

  public Map<Integer, VisitableDevice> getAllMoonrays() {
    return allMoonrays;
  }

  public Set<Integer> getSelectedMoonrays() {
    return selectedMoonrays;
  }

  public Builder toBuilder() {
    return new Builder()
      .setAllMoonrays(allMoonrays)
      .setSelectedMoonrays(selectedMoonrays);
  }

  /**
   * The flags tell build whether to use the given value or the empty default.
   */
  public static class Builder {
    private boolean allMoonraysSet;
    private Map<Integer, VisitableDevice> allMoonraysValue;
    private boolean selectedMoonraysSet;
    private Set<Integer> selectedMoonraysValue;

    Builder() {}

    public Builder setAllMoonrays(Map<Integer, VisitableDevice> allMoonrays) {
      allMoonraysValue = allMoonrays;
      allMoonraysSet = true;
      return this;
    }

    public StatisticFilterViewState build() {
      // Only a map that was never set gets the default; a map explicitly set to null stays null.
      Map<Integer, VisitableDevice> allMoonrays = !allMoonraysSet ? defaultAllMoonrays() : allMoonraysValue;
      Set<Integer> selectedMoonrays = !selectedMoonraysSet ? defaultSelectedMoonrays() : selectedMoonraysValue;
      return new StatisticFilterViewState(allMoonrays, selectedMoonrays);
    }

    public Builder setSelectedMoonrays(Set<Integer> selectedMoonrays) {
      if (selectedMoonrays == null) {
        throw new NullPointerException("selectedMoonrays is marked non-null but is null");
      }
      selectedMoonraysValue = selectedMoonrays;
      selectedMoonraysSet = true;
      return this;
    }

    @Override
    public String toString() {
      return "StatisticFilterContract.ViewState.ViewStateBuilder(allMoonrays$value=" + allMoonraysValue
        + ", selectedMoonrays$value=" + selectedMoonraysValue + ")";
    }
  }
}
