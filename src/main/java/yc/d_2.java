package yc;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Wraps l, running m when subscribed and n when disposed. DISPOSED in o blocks repeat terminal
 * signals.
 */
public final class d_2 implements Observer, Disposable {

  final Observer l;

  final Consumer m;

  final Action n;

  Disposable o;

  public d_2(Observer actual, Consumer onSubscribe, Action onDispose) {
    this.l = actual;
    this.m = onSubscribe;
    this.n = onDispose;
  }

  @Override
  public void onError(Throwable e) {
    if (o != DisposableHelper.DISPOSED) {
      o = DisposableHelper.DISPOSED;
      l.onError(e);
    } else {
      RxJavaPlugins.onError(e);
    }
  }

  @Override
  public void onSubscribe(Disposable d) {
    try {
      // If m throws, d is disposed and the error goes through EmptyDisposable.error; l.c(this) is never called.
      m.accept(d);
    } catch (Throwable e) {
      Exceptions.throwIfFatal(e);
      d.dispose();
      o = DisposableHelper.DISPOSED;
      EmptyDisposable.error(e, l);
      return;
    }

    if (DisposableHelper.validate(o, d)) {
      o = d;
      l.onSubscribe(this);
    }
  }

  @Override
  public void onComplete() {
    if (o != DisposableHelper.DISPOSED) {
      o = DisposableHelper.DISPOSED;
      l.onComplete();
    }
  }

  @Override
  public void dispose() {
    // Reads o before overwriting it so the upstream can still be disposed. A failure in n is sent
    // to RxJavaPlugins.onError and does not skip current.g().
    Disposable current = o;
    if (current != DisposableHelper.DISPOSED) {
      o = DisposableHelper.DISPOSED;
      try {
        n.run();
      } catch (Throwable e) {
        Exceptions.throwIfFatal(e);
        RxJavaPlugins.onError(e);
      }

      current.dispose();
    }
  }

  @Override
  public boolean isDisposed() {
    return o.isDisposed();
  }

  @Override
  public void onNext(Object t) {
    l.onNext(t);
  }
}
