package inject;

import javax.inject.Provider;

/**
 * A provider implementation that memoizes the result of another provider.
 */
public final class LazyProvider implements Provider {

  private static final Object UNINITIALIZED = new Object();

  /** The memoized result, or {@link #UNINITIALIZED} before the first call. */
  private volatile Object instance = UNINITIALIZED;
  private volatile Provider factory;

  private LazyProvider(Provider factory) {
    this.factory = factory;
  }

  /** Wraps the delegate in a memoizing provider unless it already is one. */
  public static Provider create(Provider delegate) {
    Checks.requireNonNull(delegate);
    // Wrapping again would only add a second lock and memo layer.
    if (delegate instanceof LazyProvider) {
      return delegate;
    }
    return new LazyProvider(delegate);
  }

  /**
   * A check that guards against reentrance, where the scoped provider could call itself
   * indirectly and return a different result.
   */
  public static Object reentrantCheck(Object currentInstance, Object newInstance) {
    // Passes on the first assignment, or when a reentrant call produced the identical instance.
    // Instances are compared by identity.
    boolean isReentrant =
        currentInstance != UNINITIALIZED
            && currentInstance != newInstance;

    if (isReentrant) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + currentInstance
              + " & "
              + newInstance
              + ". This is likely due to a circular dependency.");
    }
    return newInstance;
  }

  @Override
  public Object get() {
    // Double-checked locking
    Object result = instance;
    if (result == UNINITIALIZED) {
      // The lock is reentrant, so a factory that calls get on the same thread reaches the inner
      // check and may assign instance first. reentrantCheck then rejects a differing result.
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          // If the factory throws, instance stays UNINITIALIZED and the factory is kept, so the
          // next get retries. A null result is memoized like any other.
          result = factory.get();
          instance = reentrantCheck(instance, result);
          /* The factory is never needed again. */
          factory = null;
        }
      }
    }
    return result;
  }
}
