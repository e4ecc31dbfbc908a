/*
 * Stateless static helper that turns a colour resource id into a packed colour int through
 * ContextCompat.
 */
package theme;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Resolves colour resources against the context's theme.
 */
public final class ColorResolver {

    /**
     * Private, so no instance exists.
     */
    private ColorResolver() {
    }

    @ColorInt
    public static int resolve(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
