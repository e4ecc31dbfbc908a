/*
 * Supplies the Context's Resources through ContextResources, throwing NullPointerException if
 * getResources() returns null.
 */
package app.di;

import android.content.Context;
import android.content.res.Resources;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideResources
    implements Provider<Resources> {
  public static Resources provideResources(Context context) {
    return Preconditions.checkNotNullFromProvides(ContextResources.contextResources(context));
  }
}
