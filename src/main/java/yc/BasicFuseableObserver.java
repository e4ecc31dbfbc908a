package yc;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Forwards to downstream. Flag done marks that a terminal signal has been sent, so at most one
 * reaches downstream.
 */
public abstract class BasicFuseableObserver implements Observer, QueueDisposable {

  protected final Observer downstream;

  protected Disposable upstream;

  protected QueueDisposable qd;

  protected boolean done;

  protected int sourceMode;

  public BasicFuseableObserver(Observer downstream) {
    this.downstream = downstream;
  }

  @Override
  public void onError(Throwable t) {
    // After termination, further errors go to RxJavaPlugins.onError rather than downstream.
    if (done) {
      RxJavaPlugins.onError(t);
      return;
    }
    done = true;
    downstream.onError(t);
  }

  protected void afterDownstream() {
  }

  @Override
  public final void onSubscribe(Disposable d) {
    if (DisposableHelper.validate(upstream, d)) {
      this.upstream = d;

      // qd is set only when d is also an QueueDisposable; clear and isEmpty rely on that.
      if (d instanceof QueueDisposable) {
        qd = (QueueDisposable) d;
      }

      // beforeDownstream() can veto passing this to downstream; afterDownstream() runs only after
      // downstream.onSubscribe(this).
      if (beforeDownstream()) {
        downstream.onSubscribe(this);

        afterDownstream();
      }
    }
  }

  @Override
  public void clear() {
    qd.clear();
  }

  @Override
  public void onComplete() {
    if (done) {
      return;
    }

    done = true;

    downstream.onComplete();
  }

  protected boolean beforeDownstream() {
    return true;
  }

  @Override
  public void dispose() {
    upstream.dispose();
  }

  protected final void fail(Throwable throwable) {

    // Disposes upstream before signalling the error so no further items arrive.
    Exceptions.throwIfFatal(throwable);
    upstream.dispose();
    onError(throwable);
  }

  @Override
  public boolean isEmpty() {
    return qd.isEmpty();
  }

  // Passes the mode to the upstream queue unless bit 4 is set; a non-zero answer is kept in sourceMode.
  protected final int transitiveBoundaryFusion(int mode) {
    QueueFuseable qs = qd;

    if (qs != null && (mode & 4) == 0) {
      int m = qs.requestFusion(mode);
      if (m != 0) {
        sourceMode = m;
      }

      return m;
    }
    return 0;
  }

  @Override
  public boolean isDisposed() {
    return upstream.isDisposed();
  }

  @Override
  public final boolean offer(Object value) {
    // Values cannot be pushed in from outside.
    throw new UnsupportedOperationException("Should not be called!");
  }
}
