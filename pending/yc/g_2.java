package yc;

import oc.c0_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Forwards a and b to m; c keeps d in l through vc.c_2.c and never passes it to m.
 */
public final class g_2 implements c0_2 {

  final AtomicReference l;

  final c0_2 m;

  public g_2(AtomicReference disposable, c0_2 downstream) {
    this.l = disposable;
    this.m = downstream;
  }

  @Override
  public void a(Throwable e) {
    m.a(e);
  }

  @Override
  public void b(Object t) {
    m.b(t);
  }

  @Override
  public void c(rc.c_2 d) {
    vc.c_2.c(l, d);
  }
}
