/*
 * Visitor with one callback each for profile and toggle events.
 */
package app.events3;

import app.protocol2.Visitable;

public interface EventVisitor extends Visitable {
  void visitProfile(ProfileEvent profileEvent);

  void visitToggle(ToggleEvent toggleEvent);
}
