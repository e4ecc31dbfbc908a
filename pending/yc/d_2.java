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
  public void a(Throwable e) {
    if (o != DisposableHelper.DISPOSED) {
      o = DisposableHelper.DISPOSED;
      l.a(e);
    } else {
      RxJavaPlugins.onError(e);
    }
  }

  @Override
  public void c(Disposable d) {
    try {
      // If m throws, d is disposed and the error goes through EmptyDisposable.error; l.c(this) is never called.
      m.accept(d);
    } catch (Throwable e) {
      Exceptions.throwIfFatal(e);
      d.g();
      o = DisposableHelper.DISPOSED;
      EmptyDisposable.error(e, l);
      return;
    }

    if (DisposableHelper.validate(o, d)) {
      o = d;
      l.c(this);
    }
  }

  @Override
  public void d() {
    if (o != DisposableHelper.DISPOSED) {
      o = DisposableHelper.DISPOSED;
      l.d();
    }
  }

  @Override
  public void g() {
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

      current.g();
    }
  }

  @Override
  public boolean k() {
    return o.k();
  }

  @Override
  public void i(Object t) {
    l.i(t);
  }
}
