/*
 * A timed event carrying a switcher session configuration. apply asks the BleEventVisitor for an
 * EventVisitor and, if find offers one, passes it to a ProfileEventConsumer. That consumer calls
 * the static dispatch, which calls the private accept, which calls visitProfile.
 */
package app.events3;

import app.ble.event.BleEventVisitor;
import app.bluetooth.switcher.SwitcherSessionConfig;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

import lombok.NonNull;

public class ProfileEvent extends TimedEvent {

  private final SwitcherSessionConfig payload;

  public ProfileEvent(
    @NonNull DataEntry aEventOrigin, long aTimestamp, SwitcherSessionConfig aPayload) {
    super(aEventOrigin, aTimestamp);
    payload = aPayload;
  }

  private void accept(EventVisitor aVisitor) {
    aVisitor.visitProfile(this);
  }

  @Override
  public void apply(BleEventVisitor aVisitor) {
    aVisitor.find(EventVisitor.class).ifPresent(new ProfileEventConsumer(this));
  }

  /**
   * Public and static so ProfileEventConsumer can reach the private accept method.
   */
  public static void dispatch(ProfileEvent aProfileEvent, EventVisitor aVisitor) {
    aProfileEvent.accept(aVisitor);
  }

  // Accessors:
  //   (no set methods)
  // ------------------------------------------

  public SwitcherSessionConfig getPayload() {
    return payload;
  }
}
