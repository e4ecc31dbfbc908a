package yc;

import io.reactivex.Observer;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Routes signals to the four callbacks. DISPOSED in the reference ends delivery.
 */
public final class LambdaObserver extends AtomicReference implements Observer, Disposable {

  final Consumer onNext;
  final Consumer onError;
  final Action onComplete;
  final Consumer onSubscribe;

  public LambdaObserver(Consumer onNext,
             Consumer onError,
             Action onComplete,
             Consumer onSubscribe) {
    this.onNext = onNext;
    this.onError = onError;
    this.onComplete = onComplete;
    this.onSubscribe = onSubscribe;
  }

  @Override
  public void onError(Throwable t) {
    if (!isDisposed()) {
      // Marked disposed before calling onError so a re-entrant signal sees isDisposed() true.
      lazySet(DisposableHelper.DISPOSED);
      try {
        onError.accept(t);
      } catch (Throwable e) {
        Exceptions.throwIfFatal(e);
        // When onError itself throws, both throwables are sent together in CompositeException.
        RxJavaPlugins.onError(new CompositeException(t, e));
      }
    } else {
      RxJavaPlugins.onError(t);
    }
  }

  @Override
  public void onSubscribe(Disposable d) {
    if (DisposableHelper.setOnce(this, d)) {
      try {
        // If onSubscribe throws, d is disposed and the failure goes to onError.
        onSubscribe.accept(this);
      } catch (Throwable e) {
        Exceptions.throwIfFatal(e);
        d.dispose();
        onError(e);
      }
    }
  }

  @Override
  public void onComplete() {
    if (!isDisposed()) {
      lazySet(DisposableHelper.DISPOSED);
      try {
        onComplete.run();
      } catch (Throwable e) {
        Exceptions.throwIfFatal(e);
        RxJavaPlugins.onError(e);
      }
    }
  }

  @Override
  public void dispose() {
    DisposableHelper.dispose(this);
  }

  @Override
  public void onNext(Object t) {
    // Items after termination or disposal are dropped. If onNext throws, the upstream is disposed
    // before onError runs.
    if (!isDisposed()) {
      try {
        onNext.accept(t);
      } catch (Throwable e) {
        Exceptions.throwIfFatal(e);
        ((Disposable) get()).dispose();
        onError(e);
      }
    }
  }

  @Override
  public boolean isDisposed() {
    return get() == DisposableHelper.DISPOSED;
  }
}
