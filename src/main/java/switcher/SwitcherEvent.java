/*
 * Timed event carrying a switcher slot number and an extras map. apply asks the visitor for a
 * SwitcherVisitor component and, if one is present, calls its visitSwitcher with this event
 * through SwitcherEventConsumer. If there is none, the event is ignored.
 */
package switcher;

import java.util.Map;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public final class SwitcherEvent extends TimedEvent {
  private final int slot;
  private final Map extras;
  
  public SwitcherEvent(final DataEntry source, final long timestamp, final int slot, final Map extras) {
    super(source, timestamp);
    this.slot = slot;
    this.extras = extras;
  }

  public static void dispatch(final SwitcherEvent event, final SwitcherVisitor visitor) {
    event.acceptVisitor(visitor);
  }

  private void acceptVisitor(final SwitcherVisitor visitor) {
    visitor.visitSwitcher(this);
  }
  
  @Override
  public void apply(final BleEventVisitor visitor) {
    visitor.find(SwitcherVisitor.class).ifPresent(new SwitcherEventConsumer(this));
  }

  public int getSlot() {
    return this.slot;
  }

  public Map getExtras() {
    return this.extras;
  }
}
