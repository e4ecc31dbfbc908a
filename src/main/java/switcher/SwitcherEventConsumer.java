/*
 * Optional consumer that casts the component it is given to SwitcherVisitor and dispatches the
 * held event to visitSwitcher.
 */
package switcher;


import java.util.function.Consumer;

public final class SwitcherEventConsumer implements Consumer {
  public final SwitcherEvent switcher;

  public SwitcherEventConsumer(final SwitcherEvent switcher) {
    this.switcher = switcher;
  }

  @Override
  public final void accept(final Object visitor) {
    SwitcherEvent.dispatch(this.switcher, (SwitcherVisitor)visitor);
  }

  @Override
  public Consumer andThen(final Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
