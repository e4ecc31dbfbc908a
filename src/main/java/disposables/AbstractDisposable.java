package disposables;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one non-null value and hands it to invoke exactly once, on the first dispose.
 */
abstract class AbstractDisposable extends AtomicReference<Object> implements Disposable {

    AbstractDisposable(Object value) {
        super(Objects.requireNonNull(value, "value is null"));
    }

    protected abstract void invoke(Object value);

    @Override
    public final void dispose() {
        Object value = get();
        if (value != null) {
            value = getAndSet(null);
            if (value != null) {
                invoke(value);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}
