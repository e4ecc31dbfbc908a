/*
 * Receives each events2 event type on its own method. The events look this visitor up through
 * BleEventVisitor.find and dispatch to it.
 */
package app.events2;

import app.protocol2.ComponentProvider;
import app.protocol2.Visitable;

public interface EventVisitor extends ComponentProvider, Visitable {
    void visitItems(ListEvent aListEvent);

    void visitName(StringEvent aStringEvent);

    void visitPayload(ObjectEvent aObjectEvent);

    void visitSample(MultiEvent aMultiEvent);

    void visitSize(IntValueEvent aIntValueEvent);

    void visitValue(IntEvent aIntEvent);
}
