/*
 * Returns the Resources of the given Context by one direct call.
 */
package app.di;

import android.content.Context;
import android.content.res.Resources;

public abstract class ContextResources {
  public static Resources contextResources(Context context) {
    return context.getResources();
  }
}
