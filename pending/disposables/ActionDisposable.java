package disposables;

import actions.ThrowingAction;
import util.ExceptionWrapper;

final class ActionDisposable extends AbstractDisposable {
    @Override
    protected void invoke(Object action) {
        runAction((ThrowingAction) action);
    }

    ActionDisposable(ThrowingAction run) {
        super(run);
    }

    protected void runAction(ThrowingAction action) {
        try{
            action.run();
        } catch (Throwable run) {
            // Anything the action throws, checked or not, goes through ExceptionWrapper before it
            // is rethrown from dispose.
            throw ExceptionWrapper.wrap(run);
        }
    }
}
