package support;

import disposables.Disposable;

/**
 * A container of disposables.
 */
public interface DisposableGroup {

    /**
     * Adds the disposable, or disposes it at once when the group is already disposed.
     */
    boolean add(Disposable disposable);

    /**
     * Removes the disposable and disposes it, when the group holds it.
     */
    boolean remove(Disposable disposable);

    /**
     * Removes the disposable without disposing it.
     */
    boolean delete(Disposable disposable);
}
