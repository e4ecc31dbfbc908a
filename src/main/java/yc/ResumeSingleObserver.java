package yc;

import io.reactivex.SingleObserver;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Forwards onError and onSuccess to downstream; onSubscribe keeps d in parent through
 * DisposableHelper.replace and never passes it to downstream.
 */
public final class ResumeSingleObserver implements SingleObserver {

  final AtomicReference parent;

  final SingleObserver downstream;

  public ResumeSingleObserver(AtomicReference disposable, SingleObserver downstream) {
    this.parent = disposable;
    this.downstream = downstream;
  }

  @Override
  public void onError(Throwable e) {
    downstream.onError(e);
  }

  @Override
  public void onSuccess(Object t) {
    downstream.onSuccess(t);
  }

  @Override
  public void onSubscribe(Disposable d) {
    DisposableHelper.replace(parent, d);
  }
}
