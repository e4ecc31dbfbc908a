package yc;

import oc.y_2;

/**
 * Forwards to l. Flag o marks that a terminal signal has been sent, so at most one reaches l.
 */
public abstract class a_2 implements y_2, xc.e_2 {

  protected final y_2 l;

  protected rc.c_2 m;

  protected xc.e_2 n;

  protected boolean o;

  protected int p;

  public a_2(y_2 downstream) {
    this.l = downstream;
  }

  @Override
  public void a(Throwable t) {
    // After termination, further errors go to md.a_2.r rather than l.
    if (o) {
      md.a_2.r(t);
      return;
    }
    o = true;
    l.a(t);
  }

  protected void b() {
  }

  @Override
  public final void c(rc.c_2 d) {
    if (vc.c_2.i(m, d)) {
      this.m = d;

      // n is set only when d is also an xc.e_2; clear and isEmpty rely on that.
      if (d instanceof xc.e_2) {
        n = (xc.e_2) d;
      }

      // f() can veto passing this to l; b() runs only after l.c(this).
      if (f()) {
        l.c(this);

        b();
      }
    }
  }

  @Override
  public void clear() {
    n.clear();
  }

  @Override
  public void d() {
    if (o) {
      return;
    }

    o = true;

    l.d();
  }

  protected boolean f() {
    return true;
  }

  @Override
  public void g() {
    m.g();
  }

  protected final void h(Throwable throwable) {

    // Disposes upstream before signalling the error so no further items arrive.
    sc.b_2.b(throwable);
    m.g();
    a(throwable);
  }

  @Override
  public boolean isEmpty() {
    return n.isEmpty();
  }

  // Passes the mode to the upstream queue unless bit 4 is set; a non-zero answer is kept in p.
  protected final int j(int mode) {
    xc.f_2 qs = n;

    if (qs != null && (mode & 4) == 0) {
      int m = qs.e(mode);
      if (m != 0) {
        p = m;
      }

      return m;
    }
    return 0;
  }

  @Override
  public boolean k() {
    return m.k();
  }

  @Override
  public final boolean offer(Object value) {
    // Values cannot be pushed in from outside.
    throw new UnsupportedOperationException("Should not be called!");
  }
}
