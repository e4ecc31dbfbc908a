package disposables;

import java.util.ArrayList;
import java.util.List;

import errors.ErrorChecks;
import errors.MultipleErrorsException;
import functions.NullChecks;
import support.DisposableGroup;
import util.ExceptionWrapper;
import util.ObjectSet;

/**
 * Once disposed it stays disposed, and any later add disposes its argument at once.
 */
public final class CompositeDisposable implements Disposable, DisposableGroup {
    ObjectSet disposables;
    /**
     * Volatile, so the unsynchronized fast-path checks see a flag set inside the lock.
     */
    volatile boolean disposed;

    @Override
    public boolean remove(Disposable disposable) {
        // The element is disposed only if it was tracked; delete alone never disposes.
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable disposable) {
        NullChecks.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                // Checked again under the lock because dispose may have run after the first check.
                if (!disposed) {
                    ObjectSet set = disposables;
                    // The set is created lazily, both on first add and after clear or dispose drop
                    // it.
                    if (set == null) {
                        set = new ObjectSet();
                        disposables = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when already disposed, so the argument is disposed instead of kept.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean delete(Disposable disposable) {
        NullChecks.requireNonNull(disposable, "disposables is null");

        // After dispose nothing is tracked, so delete always returns false.
        if (disposed) {return false;}

        synchronized (this) {
            if (!disposed) {
                ObjectSet set = disposables;
                if (set == null || !set.remove(disposable)) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public void clear() {

        if (disposed) {
            return;
        }
        ObjectSet set;

        synchronized (this) {

            if (disposed) {
                return;
            }

            // The set is detached under the lock but disposed outside it. Element dispose calls
            // therefore never run while holding this monitor, and the composite stays usable.
            set = disposables;
            disposables = null;
        }

        disposeList(set);
    }

    // Disposes every element; a single failure is rethrown, several are reported together.
    void disposeList(ObjectSet set) {

        if (set == null) {
            return;
        }
        List list = null;

        for (Object o: set.elements()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    // Anything checkFatal does not throw is collected, so the remaining elements
                    // are still disposed.
                    ErrorChecks.checkFatal(ex);

                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(ex);
                }
            }
        }

        if (list != null) {
            if (list.size() == 1) {
                throw ExceptionWrapper.wrap((Throwable) list.get(0));
            }
            throw new MultipleErrorsException(list);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        ObjectSet set;

        synchronized (this) {
            if (disposed) {
                return;
            }

            // Set before releasing the lock, so a concurrent add sees it and disposes its own
            // argument.
            disposed = true;
            set = disposables;
            disposables = null;
        }
        disposeList(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
