package yc;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the upstream in the reference; both terminal signals only mark it DISPOSED.
 */
public final class e_2 extends AtomicReference
  implements oc.d_2, rc.c_2 {

  @Override
  public void a(Throwable t) {
    lazySet(vc.c_2.DISPOSED);
    // The error is not rethrown; it goes to md.a_2.r wrapped in sc.d_2.
    md.a_2.r(new sc.d_2(t));
  }

  @Override
  public void c(rc.c_2 d) {
    vc.c_2.f(this, d);
  }

  @Override
  public void d() {
    lazySet(vc.c_2.DISPOSED);
  }

  @Override
  public void g() {
    vc.c_2.a(this);
  }

  @Override
  public boolean k() {
    return get() == vc.c_2.DISPOSED;
  }
}
