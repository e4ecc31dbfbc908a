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
public final class f_2 extends AtomicReference implements Observer, Disposable {

  final Consumer l;
  final Consumer m;
  final Action n;
  final Consumer o;

  public f_2(Consumer onNext,
             Consumer onError,
             Action onComplete,
             Consumer onSubscribe) {
    this.l = onNext;
    this.m = onError;
    this.n = onComplete;
    this.o = onSubscribe;
  }

  @Override
  public void onError(Throwable t) {
    if (!isDisposed()) {
      // Marked disposed before calling m so a re-entrant signal sees k() true.
      lazySet(DisposableHelper.DISPOSED);
      try {
        m.accept(t);
      } catch (Throwable e) {
        Exceptions.throwIfFatal(e);
        // When m itself throws, both throwables are sent together in CompositeException.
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
        // If o throws, d is disposed and the failure goes to a.
        o.accept(this);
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
        n.run();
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
    // Items after termination or disposal are dropped. If l throws, the upstream is disposed
    // before a runs.
    if (!isDisposed()) {
      try {
        l.accept(t);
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
