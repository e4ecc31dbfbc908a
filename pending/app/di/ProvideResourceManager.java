package app.di;

import android.content.Context;
import m1.u_2;
import inject.c_2;
import rd.a_2;

public abstract class ProvideResourceManager
    implements a_2<u_2> {
  /**
   * Built from the given context by AndroidServiceProviders.provideResourceManager.
   */
  public static u_2 provideResourceManager(Context context) {
    return c_2.c(AndroidServiceProviders.provideResourceManager(context));
  }
}
