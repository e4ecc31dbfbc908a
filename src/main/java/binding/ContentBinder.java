/*
 * Exposes a Completable binding for callers to subscribe to.
 */
package binding;

import io.reactivex.Completable;

public interface ContentBinder {
    Completable getBinding();
}
