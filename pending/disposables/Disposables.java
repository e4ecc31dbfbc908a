package disposables;

import actions.ThrowingAction;
import functions.Callbacks;
import functions.NullChecks;
import support.SingletonDisposable;

public abstract class Disposables {

    public static Disposable empty() {
        // Every call returns the same shared instance.
        return SingletonDisposable.INSTANCE;
    }

    public static Disposable disposed() {
        return Disposables.fromRunnable(Callbacks.DEFAULT_RUNNABLE);
    }

    public static Disposable fromRunnable(Runnable run) {
        // A null argument fails here at creation, not later at dispose time.
        NullChecks.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }

    public static Disposable fromAction(ThrowingAction run) {
        NullChecks.requireNonNull(run, "run is null");
        return new ActionDisposable(run);
    }
}
