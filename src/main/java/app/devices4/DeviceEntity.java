/*
 * Immutable Lombok value for one device row: value equality backs both matches and isEqualTo, and
 * the label is the unique ID rather than the display name.
 */
package app.devices4;

import app.common.ItemMatcher;
import app.common.Labeled;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Getter
@EqualsAndHashCode
public final class DeviceEntity implements Labeled, ItemMatcher {
  private final String uniqueId;
  @NonNull private final String name;
  private final boolean isShown;

  @Builder(builderClassName = "DeviceEntityBuilder")
  DeviceEntity(String uniqueId, @NonNull String name, boolean isShown) {
    this.uniqueId = uniqueId;
    this.name = name;
    this.isShown = isShown;
  }

  /**
   * Casts before comparing, so a non-DeviceEntity argument throws ClassCastException, while null
   * passes the cast and compares unequal.
   */
  @Override
  public boolean matches(Object item) {
    return isEqualTo((DeviceEntity) item);
  }

  public boolean isEqualTo(DeviceEntity other) {
    return equals(other);
  }

  @Override
  public String getLabel() {
    return uniqueId;
  }
}
