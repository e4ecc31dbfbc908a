package app.di;

import android.net.Uri;
import inject.c_2;
import rd.a_2;

public abstract class ProvideFallbackUri
    implements a_2<Uri> {
  /**
   * Points at the register URI from NetworkModule; changing that value changes this binding.
   */
  public static Uri provideFallbackUri() {
    return c_2.c(NetworkModule.provideRegisterUri());
  }
}
