/*
 * Parcelable carrier for the statistics screen's selected moonray strings, used by the presenter
 * to restore the selection. The list is written as a string array and read back into a new list.
 * The builder defaults to an empty list and, like the constructor, rejects null.
 */
package app.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.stream.Collectors;

import java.util.Collections;
import java.util.List;

public final class GroupStatisticSavedState implements Parcelable {
  /**
   * Android uses this to recreate the state from a parcel through the private parcel constructor.
   */
  public static final Creator<GroupStatisticSavedState> CREATOR = new Creator<GroupStatisticSavedState>() {
    @Override
    public GroupStatisticSavedState createFromParcel(Parcel source) {
      return new GroupStatisticSavedState(source);
    }

    @Override
    public GroupStatisticSavedState[] newArray(int size) {
      return new GroupStatisticSavedState[size];
    }
  };

  private List<String> selectedMoonrays;

  @Override
  public int describeContents() {
    return 0;
  }

  public List<String> getSelectedMoonrays() {
    return selectedMoonrays;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written as a single string array; the parcel constructor must read back the same shape in
    // the same order.
    dest.writeStringArray(selectedMoonrays.toArray(new String[0]));
  }

  private GroupStatisticSavedState(Parcel src) {
    selectedMoonrays = Arrays.stream(src.createStringArray())
      .collect(Collectors.toList());
  }

  private GroupStatisticSavedState(List<String> selectedMoonrays) {
    if (selectedMoonrays == null) {
      throw new NullPointerException("selectedMoonrays is marked non-null but is null");
    }
    this.selectedMoonrays = selectedMoonrays;
  }

  private static List<String> defaultMoonrays() {
    return Collections.emptyList();
  }

  public static class Builder {
    private boolean selectedMoonraysSet;
    private List<String> selectedMoonraysValue;

    /**
     * Package-private constructor, so only code in app.statistics can start a builder.
     */
    Builder() {}

    public GroupStatisticSavedState build() {
      // An unset selection becomes an immutable empty list.
      List<String> selectedMoonrays = !selectedMoonraysSet ? defaultMoonrays() : selectedMoonraysValue;
      return new GroupStatisticSavedState(selectedMoonrays);
    }

    public Builder setSelectedMoonrays(List<String> selectedMoonrays) {
      if (selectedMoonrays == null) {
        throw new NullPointerException("selectedMoonrays is marked non-null but is null");
      }
      selectedMoonraysValue = selectedMoonrays;
      selectedMoonraysSet = true;
      return this;
    }

    @Override
    public String toString() {
      return "PeldevikGroupStatisticContract.SavedState.SavedStateBuilder(selectedMoonrays$value="
        + selectedMoonraysValue + ")";
    }
  }
}
