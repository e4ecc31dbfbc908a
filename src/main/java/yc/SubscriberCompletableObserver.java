/*
 * Keeps the upstream Disposable so that a Subscriber's cancel can dispose it. The Subscriber
 * receives this object as its Subscription only after the upstream passes validation.
 */
package yc;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Bridges a completion source to Subscriber, forwarding only onError and onComplete.
 */
public final class SubscriberCompletableObserver
  implements CompletableObserver, Subscription {

  final Subscriber subscriber;
  Disposable upstream;

  public SubscriberCompletableObserver(Subscriber subscriber) {
    this.subscriber = subscriber;
  }

  @Override
  public void onError(Throwable e) {
    subscriber.onError(e);
  }

  @Override
  public void onSubscribe(Disposable d) {
    // validate rejects a second Disposable while one is already stored, so onSubscribe reaches the
    // Subscriber at most once.
    if (DisposableHelper.validate(upstream, d)) {
      upstream = d;
      subscriber.onSubscribe(this);
    }
  }

  @Override
  public void cancel() {
    // cancel depends on onSubscribe having run first, because upstream stays null until then.
    upstream.dispose();
  }

  @Override
  public void onComplete() {
    subscriber.onComplete();
  }

  /**
   * Demand has no effect because onNext is never forwarded.
   */
  @Override
  public void request(long n) {
    // ignored
  }
}
