/*
 * Holds a set of disposables and disposes them as a group. The set is created on the first add and
 * is only read or replaced inside synchronized(this), while the volatile disposed flag lets calls
 * skip the lock once the group is finished. clear and dispose both detach the set under the lock
 * and dispose its members outside it. After dispose, add disposes each new item at once, and
 * delete and remove do nothing.
 */
package disposables;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import support.DisposableGroup;

public final class CompositeDisposable implements Disposable, DisposableGroup {
    /**
     * Null until the first add, and null again after clear or dispose.
     */
    OpenHashSet disposables;
    volatile boolean disposed;

    @Override
    public boolean remove(Disposable disposable) {
        // Only an item that was still in the group gets disposed; one removed earlier or never
        // added is left alone.
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet set = disposables;
                    if (set == null) {
                        set = new OpenHashSet();
                        disposables = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached once the group is disposed: the item is disposed at once instead of being kept,
        // and false is returned.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposables is null");

        // Unlocked check first; it is repeated under the lock because dispose may run in between.
        if (disposed) {return false;}

        synchronized (this) {
            if (!disposed) {
                OpenHashSet set = disposables;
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
        OpenHashSet set;

        synchronized (this) {

            if (disposed) {
                return;
            }

            set = disposables;
            // Unlike dispose, clear leaves disposed false, so the group accepts new items
            // afterwards.
            disposables = null;
        }

        disposeList(set);
    }

    // Disposes every element; a single failure is rethrown, several are reported together.
    void disposeList(OpenHashSet set) {

        if (set == null) {
            return;
        }
        List list = null;

        for (Object o: set.keys()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    // Anything throwIfFatal does not throw is collected, so the remaining elements
                    // are still disposed.
                    Exceptions.throwIfFatal(ex);

                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(ex);
                }
            }
        }

        if (list != null) {
            if (list.size() == 1) {
                throw ExceptionHelper.wrapOrThrow((Throwable) list.get(0));
            }
            throw new CompositeException(list);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet set;

        synchronized (this) {
            if (disposed) {
                return;
            }

            // Setting the flag and taking the set in one locked step means a racing add either
            // lands in the set disposed below or sees the flag and disposes its own item.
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
