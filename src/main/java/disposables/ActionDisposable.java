package disposables;

import io.reactivex.functions.Action;
import io.reactivex.internal.util.ExceptionHelper;

final class ActionDisposable extends AbstractDisposable {
    @Override
    protected void invoke(Object action) {
        runAction((Action) action);
    }

    ActionDisposable(Action run) {
        super(run);
    }

    protected void runAction(Action action) {
        try{
            action.run();
        } catch (Throwable run) {
            // Anything the action throws, checked or not, goes through ExceptionHelper before it
            // is rethrown from dispose.
            throw ExceptionHelper.wrapOrThrow(run);
        }
    }
}
