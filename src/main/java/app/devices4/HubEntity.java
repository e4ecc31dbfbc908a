/*
 * Immutable Lombok hub row with a required ID, an optional name and a device list that defaults to
 * empty; equality is by value, and the label is the ID's id as a string.
 */
package app.devices4;

import app.common.ItemMatcher;
import app.common.Labeled;
import app.hub.HubDeviceId;
import util.ListUtils;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Getter
@EqualsAndHashCode
@Builder(builderClassName = "HubEntityBuilder")
public final class HubEntity implements Labeled, ItemMatcher {
  @NonNull private final HubDeviceId uniqueId;
  private final String name;
  @NonNull @Builder.Default private final List devices = ListUtils.emptyList();

  /**
   * A non-HubEntity argument throws ClassCastException.
   */
  @Override
  public boolean matches(Object item) {
    return isEqualTo((HubEntity) item);
  }

  public boolean isEqualTo(HubEntity other) {
    return equals(other);
  }

  @Override
  public String getLabel() {
    return String.valueOf(uniqueId.getId());
  }
}
