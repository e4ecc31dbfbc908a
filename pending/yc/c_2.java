package yc;

/**
 * Like b_2 but with no atomic state; final offer keeps values from being pushed in.
 */
public abstract class c_2 implements xc.e_2 {

  /**
   * Always throws UnsupportedOperationException.
   */
  @Override
  public final boolean offer(Object value) {
    throw new UnsupportedOperationException("Should not be called");
  }
}
