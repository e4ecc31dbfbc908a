/*
 * Supplies NetworkModule.provideForgotPasswordUri() as a Uri, rejecting null with
 * NullPointerException.
 */
package app.di;

import android.net.Uri;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideUri
    implements Provider<Uri> {
  public static Uri provideUri() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.provideForgotPasswordUri());
  }
}
