package yc;

import oc.y_2;

/**
 * Wraps l, running m when subscribed and n when disposed. DISPOSED in o blocks repeat terminal
 * signals.
 */
public final class d_2 implements y_2, rc.c_2 {

  final y_2 l;

  final uc.e_2 m;

  final uc.a_2 n;

  rc.c_2 o;

  public d_2(y_2 actual, uc.e_2 onSubscribe, uc.a_2 onDispose) {
    this.l = actual;
    this.m = onSubscribe;
    this.n = onDispose;
  }

  @Override
  public void a(Throwable e) {
    if (o != vc.c_2.DISPOSED) {
      o = vc.c_2.DISPOSED;
      l.a(e);
    } else {
      md.a_2.r(e);
    }
  }

  @Override
  public void c(rc.c_2 d) {
    try {
      // If m throws, d is disposed and the error goes through vc.d_2.h; l.c(this) is never called.
      m.accept(d);
    } catch (Throwable e) {
      sc.b_2.b(e);
      d.g();
      o = vc.c_2.DISPOSED;
      vc.d_2.h(e, l);
      return;
    }

    if (vc.c_2.i(o, d)) {
      o = d;
      l.c(this);
    }
  }

  @Override
  public void d() {
    if (o != vc.c_2.DISPOSED) {
      o = vc.c_2.DISPOSED;
      l.d();
    }
  }

  @Override
  public void g() {
    // Reads o before overwriting it so the upstream can still be disposed. A failure in n is sent
    // to md.a_2.r and does not skip current.g().
    rc.c_2 current = o;
    if (current != vc.c_2.DISPOSED) {
      o = vc.c_2.DISPOSED;
      try {
        n.run();
      } catch (Throwable e) {
        sc.b_2.b(e);
        md.a_2.r(e);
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
