package yc;

import oc.y_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Routes signals to the four callbacks. DISPOSED in the reference ends delivery.
 */
public final class f_2 extends AtomicReference implements y_2, rc.c_2 {

  final uc.e_2 l;
  final uc.e_2 m;
  final uc.a_2 n;
  final uc.e_2 o;

  public f_2(uc.e_2 onNext,
             uc.e_2 onError,
             uc.a_2 onComplete,
             uc.e_2 onSubscribe) {
    this.l = onNext;
    this.m = onError;
    this.n = onComplete;
    this.o = onSubscribe;
  }

  @Override
  public void a(Throwable t) {
    if (!k()) {
      // Marked disposed before calling m so a re-entrant signal sees k() true.
      lazySet(vc.c_2.DISPOSED);
      try {
        m.accept(t);
      } catch (Throwable e) {
        sc.b_2.b(e);
        // When m itself throws, both throwables are sent together in sc.a_2.
        md.a_2.r(new sc.a_2(t, e));
      }
    } else {
      md.a_2.r(t);
    }
  }

  @Override
  public void c(rc.c_2 d) {
    if (vc.c_2.f(this, d)) {
      try {
        // If o throws, d is disposed and the failure goes to a.
        o.accept(this);
      } catch (Throwable e) {
        sc.b_2.b(e);
        d.g();
        a(e);
      }
    }
  }

  @Override
  public void d() {
    if (!k()) {
      lazySet(vc.c_2.DISPOSED);
      try {
        n.run();
      } catch (Throwable e) {
        sc.b_2.b(e);
        md.a_2.r(e);
      }
    }
  }

  @Override
  public void g() {
    vc.c_2.a(this);
  }

  @Override
  public void i(Object t) {
    // Items after termination or disposal are dropped. If l throws, the upstream is disposed
    // before a runs.
    if (!k()) {
      try {
        l.accept(t);
      } catch (Throwable e) {
        sc.b_2.b(e);
        ((rc.c_2) get()).g();
        a(e);
      }
    }
  }

  @Override
  public boolean k() {
    return get() == vc.c_2.DISPOSED;
  }
}
