/*
 * Parcelable holding the filter dialog's selected position indices. It writes them as an int array
 * and reads them back into a set, so element order is not kept. The builder defaults to an empty
 * set and rejects null, as does the constructor.
 */
package app.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.stream.Collectors;

import java.util.Collections;
import java.util.Set;

public final class StatisticFilterSavedState implements Parcelable {

  /**
   * Lets Android recreate the state from a parcel through the private parcel constructor.
   */
  public static final Creator<StatisticFilterSavedState> CREATOR = new Creator<StatisticFilterSavedState>() {
    @Override
    public StatisticFilterSavedState createFromParcel(Parcel source) {
      return new StatisticFilterSavedState(source);
    }

    @Override
    public StatisticFilterSavedState[] newArray(int size) {
      return new StatisticFilterSavedState[size];
    }
  };

  private Set<Integer> selectedMoonrays;

  @Override
  public int describeContents() {
    return 0;
  }

  public Set<Integer> getSelectedMoonrays() {
    return selectedMoonrays;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Unboxes each index into an int array, which the parcel constructor reads back.
    dest.writeIntArray(selectedMoonrays.stream()
      .mapToInt(Integer::intValue)
      .toArray());
  }

  private StatisticFilterSavedState(Parcel src) {
    // Collected into a set, so a repeated index is kept only once.
    selectedMoonrays = Arrays.stream(src.createIntArray())
      .boxed()
      .collect(Collectors.toSet());
  }

  private StatisticFilterSavedState(Set<Integer> selectedMoonrays) {
    if (selectedMoonrays == null) {
      throw new NullPointerException("selectedMoonrays is marked non-null but is null");
    }
    this.selectedMoonrays = selectedMoonrays;
  }

  private static Set<Integer> defaultSelection() {
    return Collections.emptySet();
  }

  public static class Builder {
    private boolean selectedMoonraysSet;
    private Set<Integer> selectedMoonraysValue;

    /**
     * Package-private, so only code in app.statistics can start a builder.
     */
    Builder() {}

    public StatisticFilterSavedState build() {
      // An unset selection becomes an immutable empty set.
      Set<Integer> selectedMoonrays = !selectedMoonraysSet ? defaultSelection() : selectedMoonraysValue;
      return new StatisticFilterSavedState(selectedMoonrays);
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
      return "StatisticFilterContract.SavedState.SavedStateBuilder(selectedMoonrays$value="
        + selectedMoonraysValue + ")";
    }
  }
}
