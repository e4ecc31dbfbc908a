/*
 * A timed event carrying an integer value and an enabled flag, both fixed at construction. apply
 * asks the BleEventVisitor for an EventVisitor and, if find offers one, passes it to a
 * ToggleEventConsumer. That consumer calls the static dispatch, which calls the private accept,
 * which calls visitToggle.
 */
package app.events3;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

import lombok.NonNull;

public class ToggleEvent extends TimedEvent {

  private final boolean enabled;

  private final int value;

  public ToggleEvent(
      @NonNull DataEntry aEventOrigin, long aTimestamp, int aValue, boolean aEnabled) {
    super(aEventOrigin, aTimestamp);
    value = aValue;
    enabled = aEnabled;
  }

  private void accept(EventVisitor aVisitor) {
    aVisitor.visitToggle(this);
  }

  @Override
  public void apply(BleEventVisitor aVisitor) {
    aVisitor.find(EventVisitor.class).ifPresent(new ToggleEventConsumer(this));
  }

  /**
   * Public and static so ToggleEventConsumer can reach the private accept method.
   */
  public static void dispatch(ToggleEvent aToggleEvent, EventVisitor aVisitor) {
    aToggleEvent.accept(aVisitor);
  }

  // Accessors:
  //   (no set methods)
  // ------------------------------------------

  public int getValue() {
    return value;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
