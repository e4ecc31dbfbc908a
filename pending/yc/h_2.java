package yc;

/**
 * Bridges a completion source to pf.b_2, forwarding only a and d.
 */
public final class h_2
  implements oc.d_2, pf.c_2 {

  final pf.b_2 l;
  rc.c_2 m;

  public h_2(pf.b_2 subscriber) {
    this.l = subscriber;
  }

  @Override
  public void a(Throwable e) {
    l.a(e);
  }

  @Override
  public void c(rc.c_2 d) {
    if (vc.c_2.i(m, d)) {
      m = d;
      l.j(this);
    }
  }

  @Override
  public void cancel() {
    m.g();
  }

  @Override
  public void d() {
    l.d();
  }

  /**
   * Requests have no effect; only termination signals are forwarded.
   */
  @Override
  public void l(long n) {
    // ignored
  }
}
