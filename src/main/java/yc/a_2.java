package yc;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Forwards to l. Flag o marks that a terminal signal has been sent, so at most one reaches l.
 */
public abstract class a_2 implements Observer, QueueDisposable {

  protected final Observer l;

  protected Disposable m;

  protected QueueDisposable n;

  protected boolean o;

  protected int p;

  public a_2(Observer downstream) {
    this.l = downstream;
  }

  @Override
  public void onError(Throwable t) {
    // After termination, further errors go to RxJavaPlugins.onError rather than l.
    if (o) {
      RxJavaPlugins.onError(t);
      return;
    }
    o = true;
    l.onError(t);
  }

  protected void b() {
  }

  @Override
  public final void onSubscribe(Disposable d) {
    if (DisposableHelper.validate(m, d)) {
      this.m = d;

      // n is set only when d is also an QueueDisposable; clear and isEmpty rely on that.
      if (d instanceof QueueDisposable) {
        n = (QueueDisposable) d;
      }

      // f() can veto passing this to l; b() runs only after l.c(this).
      if (f()) {
        l.onSubscribe(this);

        b();
      }
    }
  }

  @Override
  public void clear() {
    n.clear();
  }

  @Override
  public void onComplete() {
    if (o) {
      return;
    }

    o = true;

    l.onComplete();
  }

  protected boolean f() {
    return true;
  }

  @Override
  public void dispose() {
    m.dispose();
  }

  protected final void h(Throwable throwable) {

    // Disposes upstream before signalling the error so no further items arrive.
    Exceptions.throwIfFatal(throwable);
    m.dispose();
    onError(throwable);
  }

  @Override
  public boolean isEmpty() {
    return n.isEmpty();
  }

  // Passes the mode to the upstream queue unless bit 4 is set; a non-zero answer is kept in p.
  protected final int j(int mode) {
    QueueFuseable qs = n;

    if (qs != null && (mode & 4) == 0) {
      int m = qs.requestFusion(mode);
      if (m != 0) {
        p = m;
      }

      return m;
    }
    return 0;
  }

  @Override
  public boolean isDisposed() {
    return m.isDisposed();
  }

  @Override
  public final boolean offer(Object value) {
    // Values cannot be pushed in from outside.
    throw new UnsupportedOperationException("Should not be called!");
  }
}
