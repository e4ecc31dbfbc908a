/*
 * Immutable hub-list view state, empty by default; callers replace hubs through toBuilder.
 */
package app.devices4;

import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder(builderClassName = "HubsViewStateBuilder", toBuilder = true)
public class HubsViewState {
  @NonNull @Builder.Default private final List hubs = Collections.emptyList();

  public static class HubsViewStateBuilder {
    /**
     * Replaces Lombok's builder toString; hubs$value is the builder field behind the defaulted
     * hubs.
     */
    @Override
    public String toString() {
      return "HubsContract.ViewState.ViewStateBuilder(hubs$value=" + hubs$value + ")";
    }
  }
}
