package app.di;

import android.net.Uri;
import inject.c_2;
import rd.a_2;

public abstract class ProvideUri
    implements a_2<Uri> {
  /**
   * Points at the forgot-password URI from NetworkModule; changing that value changes this
   * binding.
   */
  public static Uri provideUri() {
    return c_2.c(NetworkModule.provideForgotPasswordUri());
  }
}
