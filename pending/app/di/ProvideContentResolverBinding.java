package app.di;

import android.content.ContentResolver;
import android.content.Context;
import inject.c_2;
import rd.a_2;

public abstract class ProvideContentResolverBinding
    implements a_2<ContentResolver> {
  /**
   * The resolver belongs to the given context; delegates to
   * AndroidServiceProviders.provideContentResolver.
   */
  public static ContentResolver provideContentResolverBinding(Context context) {
    return c_2.c(AndroidServiceProviders.provideContentResolver(context));
  }
}
