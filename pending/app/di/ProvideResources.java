package app.di;

import android.content.Context;
import android.content.res.Resources;
import inject.c_2;
import rd.a_2;

public abstract class ProvideResources
    implements a_2<Resources> {
  /**
   * The result follows the given context's configuration; delegates to ContextResources.
   */
  public static Resources provideResources(Context context) {
    return c_2.c(ContextResources.contextResources(context));
  }
}
