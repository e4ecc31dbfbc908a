/*
 * Resolves a color theme attribute, falling back to the given default.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;

public abstract class ThemeUtils {

  public static int getThemeColor(Context aContext, int aThemeAttributeId, int aDefaultColor) {
    TypedArray arr = aContext.obtainStyledAttributes(new int[]{aThemeAttributeId});
    int color = arr.getColor(0, aDefaultColor);
    // Returns the TypedArray to the framework; it must not be read afterwards.
    arr.recycle();
    return color;
  }
}
