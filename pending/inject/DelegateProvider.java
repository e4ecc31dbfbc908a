package inject;

/** A provider implementation which forwards {@code get()} to a delegate. */
public final class DelegateProvider implements rd.a_2 {

  private rd.a_2 delegate;

  /** Sets the delegate for the uninitialized {@code delegateProvider}. */
  public static void setDelegate(rd.a_2 delegateProvider, rd.a_2 delegate) {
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
    rd.a_2 delegate = this.delegate;
    if (delegate == null) {
      throw new IllegalStateException();
    }
    return delegate.get();
  }
}
