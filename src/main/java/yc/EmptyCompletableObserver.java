/*
 * A completable observer that does nothing on completion and sends errors to RxJavaPlugins. It
 * extends AtomicReference to hold the upstream Disposable or the DISPOSED marker, and isDisposed
 * compares against that marker.
 */
package yc;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class EmptyCompletableObserver extends AtomicReference
  implements CompletableObserver, Disposable {

  @Override
  public void onError(Throwable t) {
    lazySet(DisposableHelper.DISPOSED);
    // The error is not rethrown; it goes to RxJavaPlugins.onError wrapped in OnErrorNotImplementedException.
    RxJavaPlugins.onError(new OnErrorNotImplementedException(t));
  }

  @Override
  public void onSubscribe(Disposable d) {
    // setOnce keeps only the first Disposable, so a later one does not replace it.
    DisposableHelper.setOnce(this, d);
  }

  @Override
  public void onComplete() {
    // lazySet marks the observer as terminated without disposing the upstream, so isDisposed
    // returns true after completion.
    lazySet(DisposableHelper.DISPOSED);
  }

  @Override
  public void dispose() {
    DisposableHelper.dispose(this);
  }

  @Override
  public boolean isDisposed() {
    return get() == DisposableHelper.DISPOSED;
  }
}
