/*
 * Disposable around a Runnable: invoke casts the stored value back to Runnable and runs it,
 * letting any exception propagate unwrapped. toString shows the disposed flag and the stored
 * value.
 */
package disposables;

final class RunnableDisposable extends AbstractDisposable {

    RunnableDisposable(Runnable run) {
        super(run);
    }

    @Override
    protected void invoke(Object value) {
        runRunnable((Runnable) value);
    }

    protected void runRunnable(Runnable runnable) {
        runnable.run();
    }

    @Override
    public String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
