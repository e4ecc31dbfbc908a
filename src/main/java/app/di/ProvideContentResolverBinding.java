/*
 * Supplies the Context's ContentResolver through AndroidServiceProviders and rejects a null result
 * with NullPointerException at provision time.
 */
package app.di;

import android.content.ContentResolver;
import android.content.Context;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideContentResolverBinding
    implements Provider<ContentResolver> {
  public static ContentResolver provideContentResolverBinding(Context context) {
    return Preconditions.checkNotNullFromProvides(AndroidServiceProviders.provideContentResolver(context));
  }
}
