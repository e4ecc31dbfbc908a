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
 * Wraps downstream, running onSubscribe when subscribed and onDispose when disposed. DISPOSED in
 * upstream blocks repeat terminal signals.
 */
public final class DisposableLambdaObserver implements Observer, Disposable {

  final Observer downstream;

  final Consumer onSubscribe;

  final Action onDispose;

  Disposable upstream;

  public DisposableLambdaObserver(Observer actual, Consumer onSubscribe, Action onDispose) {
    this.downstream = actual;
    this.onSubscribe = onSubscribe;
    this.onDispose = onDispose;
  }

  @Override
  public void onError(Throwable e) {
    if (upstream != DisposableHelper.DISPOSED) {
      upstream = DisposableHelper.DISPOSED;
      downstream.onError(e);
    } else {
      RxJavaPlugins.onError(e);
    }
  }

  @Override
  public void onSubscribe(Disposable d) {
    try {
      // If onSubscribe throws, d is disposed and the error goes through EmptyDisposable.error;
      // downstream.onSubscribe(this) is never called.
      onSubscribe.accept(d);
    } catch (Throwable e) {
      Exceptions.throwIfFatal(e);
      d.dispose();
      upstream = DisposableHelper.DISPOSED;
      EmptyDisposable.error(e, downstream);
      return;
    }

    if (DisposableHelper.validate(upstream, d)) {
      upstream = d;
      downstream.onSubscribe(this);
    }
  }

  @Override
  public void onComplete() {
    if (upstream != DisposableHelper.DISPOSED) {
      upstream = DisposableHelper.DISPOSED;
      downstream.onComplete();
    }
  }

  @Override
  public void dispose() {
    // Reads upstream before overwriting it so the upstream can still be disposed. A failure in
    // onDispose is sent to RxJavaPlugins.onError and does not skip current.dispose().
    Disposable current = upstream;
    if (current != DisposableHelper.DISPOSED) {
      upstream = DisposableHelper.DISPOSED;
      try {
        onDispose.run();
      } catch (Throwable e) {
        Exceptions.throwIfFatal(e);
        RxJavaPlugins.onError(e);
      }

      current.dispose();
    }
  }

  @Override
  public boolean isDisposed() {
    return upstream.isDisposed();
  }

  @Override
  public void onNext(Object t) {
    downstream.onNext(t);
  }
}
