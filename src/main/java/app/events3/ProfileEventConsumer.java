/*
 * Adapts a ProfileEvent to a raw Consumer: each accepted object is cast to EventVisitor, so any
 * other type throws ClassCastException.
 */
package app.events3;


import java.util.function.Consumer;

public final class ProfileEventConsumer implements Consumer {
  public final ProfileEvent event;

  public ProfileEventConsumer(ProfileEvent profileEvent) {
    this.event = profileEvent;
  }

  @Override
  public final void accept(Object obj) {
    ProfileEvent.dispatch(this.event, (EventVisitor) obj);
  }

  public Consumer andThen(Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
