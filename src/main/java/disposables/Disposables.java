/*
 * Factory methods for Disposable: a shared empty instance, a fresh already-disposed one, and
 * wrappers around a Runnable or an Action.
 */
package disposables;

import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import support.SingletonDisposable;

public abstract class Disposables {

    public static Disposable empty() {
        return SingletonDisposable.INSTANCE;
    }

    public static Disposable disposed() {
        // Wraps a no-op runnable and disposes it before returning, so each call yields a new
        // object rather than a shared one.
        Disposable d = Disposables.fromRunnable(Functions.EMPTY_RUNNABLE);
        d.dispose();
        return d;
    }

    public static Disposable fromRunnable(Runnable run) {
        ObjectHelper.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }

    public static Disposable fromAction(Action run) {
        ObjectHelper.requireNonNull(run, "run is null");
        return new ActionDisposable(run);
    }
}
