package yc;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Bridges a completion source to Subscriber, forwarding only a and d.
 */
public final class h_2
  implements CompletableObserver, Subscription {

  final Subscriber l;
  Disposable m;

  public h_2(Subscriber subscriber) {
    this.l = subscriber;
  }

  @Override
  public void onError(Throwable e) {
    l.onError(e);
  }

  @Override
  public void onSubscribe(Disposable d) {
    if (DisposableHelper.validate(m, d)) {
      m = d;
      l.onSubscribe(this);
    }
  }

  @Override
  public void cancel() {
    m.dispose();
  }

  @Override
  public void onComplete() {
    l.onComplete();
  }

  /**
   * Requests have no effect; only termination signals are forwarded.
   */
  @Override
  public void request(long n) {
    // ignored
  }
}
