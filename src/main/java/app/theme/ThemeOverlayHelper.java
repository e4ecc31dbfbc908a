/*
 * Picks the context a view should use. A style overlay resolved from the styleOverlay attribute,
 * falling back to the default style attribute or resource, is wrapped in a ContextThemeWrapper. A
 * theme overlay from android:theme or themeOverlay is then forced on top of it. If no style
 * overlay resolves, or the context already wraps that resource, the given context is returned.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.res2.AppAttrs;

public abstract class ThemeOverlayHelper {
    private static final int[] THEME_ATTRS = {
            android.R.attr.theme, AppAttrs.themeOverlay
    };

    private static final int[] STYLE_ATTRS = {
            AppAttrs.styleOverlay
    };

    // The android:theme value wins over the app's own theme attribute.
    private static int getThemeResourceId(Context attrs, AttributeSet fallbackStyle) {
        TypedArray arr = attrs.obtainStyledAttributes(fallbackStyle, THEME_ATTRS);

        // Indexes follow the THEME_ATTRS order; an absent attribute reads as 0.
        final int systemId = arr.getResourceId(0, 0);
        final int themeId = arr.getResourceId(1, 0);
        // Recycled right after reading, since the array must not be used once it is recycled.
        arr.recycle();

        return systemId == 0 ? themeId : systemId;
    }

    private static int getStyleResourceId(
            Context attrs,
            AttributeSet fallbackStyle,
            int defStyleAttr,
            int defStyleRes
    ) {
        // Unlike the theme lookup, this one also consults defStyleAttr and defStyleRes, so a
        // default style can supply the overlay.
        TypedArray arr = attrs.obtainStyledAttributes(
                fallbackStyle,
                STYLE_ATTRS,
                defStyleAttr,
                defStyleRes
        );

        final int styleId = arr.getResourceId(0, 0x0);
        arr.recycle();
        return styleId;
    }

    // Wraps the context in the overlay theme unless it already carries that theme.
    public static Context wrapWithTheme(
            Context attrs,
            AttributeSet fallbackStyle,
            int defStyleAttr,
            int defStyleRes
    ) {
        final int themeId = getStyleResourceId(attrs, fallbackStyle, defStyleAttr, defStyleRes);
        final boolean isAlreadySet = (attrs instanceof ContextThemeWrapper) && ((ContextThemeWrapper) attrs).getThemeResId() == themeId;

        if (themeId != 0 && !isAlreadySet) {
            Context wrapper = new ContextThemeWrapper(attrs, themeId);
            final int overlayId = getThemeResourceId(attrs, fallbackStyle);

            if (overlayId != 0) {
                // Passing true as force makes the overlay's values replace any that the wrapped
                // theme already defines.
                wrapper.getTheme().applyStyle(overlayId, true);
            }

            return wrapper;
        } else {
            return attrs;
        }
    }
}
