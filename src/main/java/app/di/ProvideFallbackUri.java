/*
 * Supplies NetworkModule.provideRegisterUri() as the Uri binding, rejecting null with
 * NullPointerException.
 */
package app.di;

import android.net.Uri;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideFallbackUri
    implements Provider<Uri> {
  public static Uri provideFallbackUri() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.provideRegisterUri());
  }
}
