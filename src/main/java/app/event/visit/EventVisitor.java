/*
 * Declares one handler per event class in this package. Each event's private accept calls the
 * matching method, which the event reaches through its apply method and its consumer.
 */
package app.event.visit;

import app.protocol2.ComponentProvider;

import app.protocol2.Visitable;

public interface EventVisitor extends ComponentProvider, Visitable
{
  void visitFlagEvent (FlagEvent aEvent);

  void visitStateEvent (StateEvent aEvent);

  void visitTemperatureQuadEvent (TemperatureQuadEvent aEvent);

  void visitTemperatureArrayEvent (TemperatureArrayEvent aEvent);


}
