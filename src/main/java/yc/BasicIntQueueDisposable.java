/*
 * Base for queue disposables that hold an int of atomic state by extending AtomicInteger; values
 * cannot be offered.
 */
package yc;

import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.internal.fuseable.QueueDisposable;

public abstract class BasicIntQueueDisposable extends AtomicInteger implements QueueDisposable {

  /**
   * Always throws UnsupportedOperationException.
   */
  @Override
  public final boolean offer(Object value) {
    throw new UnsupportedOperationException("Should not be called");
  }
}
