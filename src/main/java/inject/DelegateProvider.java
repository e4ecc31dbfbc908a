package inject;

import javax.inject.Provider;

/** A provider implementation which forwards {@code get()} to a delegate. */
public final class DelegateProvider implements Provider {

  private Provider delegate;

  /** Sets the delegate for the uninitialized {@code delegateProvider}. */
  public static void setDelegate(Provider delegateProvider, Provider delegate) {
    // The delegate may be set only once, and a second call throws. A provider that is not a
    // DelegateProvider fails the cast.
    Checks.requireNonNull(delegate);
    DelegateProvider asDelegate = (DelegateProvider) delegateProvider;
    if (asDelegate.delegate != null) {
      throw new IllegalStateException();
    }
    asDelegate.delegate = delegate;
  }

  @Override
  public Object get() {
    // Calling get before setDelegate throws IllegalStateException.
    Provider delegate = this.delegate;
    if (delegate == null) {
      throw new IllegalStateException();
    }
    return delegate.get();
  }
}
