/*
 * The component type SwitcherEvent.apply looks up to receive switcher events.
 */
package switcher;

import app.protocol2.ComponentProvider;
import app.protocol2.Visitable;

public interface SwitcherVisitor extends ComponentProvider, Visitable {
  void visitSwitcher(SwitcherEvent event);
}
