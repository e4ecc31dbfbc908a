/*
 * Wraps a layout whose root is itself a `LottieAnimationView`, so there are no child lookups.
 * `inflate` builds `ResourceIdsE.lottieAnimation`, and `bind` only checks for null and casts.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import app.ids.ResourceIdsE;

public final class LottieAnimationBinding {
  @NonNull private final LottieAnimationView rootView;

  private LottieAnimationBinding(@NonNull LottieAnimationView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LottieAnimationView getRoot() {
    return rootView;
  }

  @NonNull
  public static LottieAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIdsE.lottieAnimation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LottieAnimationBinding bind(@NonNull View rootView) {
    // Null gives a `NullPointerException` naming `rootView`. A non-null root of another type fails
    // at the cast below with `ClassCastException`.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LottieAnimationBinding((LottieAnimationView) rootView);
  }
}
