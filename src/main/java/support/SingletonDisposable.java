package support;

import disposables.Disposable;

/**
 * A shared disposable that holds nothing and counts as disposed.
 */
public enum SingletonDisposable implements Disposable {
    INSTANCE;

    @Override
    public void dispose() {
        // Nothing to release.
    }

    @Override
    public boolean isDisposed() {
        return true;
    }
}
