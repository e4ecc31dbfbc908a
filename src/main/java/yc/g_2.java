package yc;

import io.reactivex.SingleObserver;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Forwards a and b to m; c keeps d in l through DisposableHelper.replace and never passes it to m.
 */
public final class g_2 implements SingleObserver {

  final AtomicReference l;

  final SingleObserver m;

  public g_2(AtomicReference disposable, SingleObserver downstream) {
    this.l = disposable;
    this.m = downstream;
  }

  @Override
  public void onError(Throwable e) {
    m.onError(e);
  }

  @Override
  public void onSuccess(Object t) {
    m.onSuccess(t);
  }

  @Override
  public void onSubscribe(Disposable d) {
    DisposableHelper.replace(l, d);
  }
}
