package yc;

import io.reactivex.internal.fuseable.QueueDisposable;

/**
 * Like BasicIntQueueDisposable but with no atomic state; final offer keeps values from being pushed in.
 */
public abstract class BasicQueueDisposable implements QueueDisposable {

  /**
   * Always throws UnsupportedOperationException.
   */
  @Override
  public final boolean offer(Object value) {
    throw new UnsupportedOperationException("Should not be called");
  }
}
