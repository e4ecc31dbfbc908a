/*
 * Text view that takes its line height from a text appearance style. At construction and on each
 * setTextAppearance call it first checks a theme boolean that defaults to true. At construction it
 * also leaves any line height set on the view itself alone; otherwise it reads the textAppearance
 * resource from the view's attributes and applies the first non-negative line height that style
 * defines. The context is wrapped with a theme overlay before the superclass sees it.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.res2.AttrIds;
import app.res2.ResourceIds;

import app.theme.ThemeOverlayHelper;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.MaterialAttributes;

public class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay goes into the superclass here so that the later theme lookups through
        // getContext() resolve against it.
        super(ThemeOverlayHelper.wrapWithTheme(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);

        applyLineHeightFromAttrs(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Unlike construction, this path does not check for a line height on the view itself, so
        // the appearance's value replaces it.
        if (shouldApplyLineHeight(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    private void applyLineHeightFromAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!shouldApplyLineHeight(context)) {
            return;
        }
        Resources.Theme theme = context.getTheme();
        // A line height set directly on the view wins over the text appearance's one
        if (hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;
        }


        int textAppearanceResId = getLineHeightResourceId(theme, attrs, defStyleAttr, defStyleRes);
        // -1 means no textAppearance attribute was found, so nothing is applied.
        if (textAppearanceResId == -1) {
            return;
        }

        applyLineHeight(theme, textAppearanceResId);
    }

    private void applyLineHeight(Resources.Theme theme, int textAppearanceResId) {
        TypedArray textAppearance = theme.obtainStyledAttributes(textAppearanceResId, ResourceIds.textAppearanceStyleable);
        int lineHeight = getFirstDimension(getContext(), textAppearance,
                ResourceIds.textAppearanceLineHeight, ResourceIds.textAppearanceLineHeightFallback);
        textAppearance.recycle();
        // A negative result means neither line height attribute was set in the style.
        if (lineHeight < 0) {
            return;
        }

        setLineHeight(lineHeight);
    }

    /**
     * Tries attrIds in order and stops at the first non-negative pixel size, using -1 as the
     * missing-value default, so it returns -1 if none is set.
     */
    private static int getFirstDimension(Context context, TypedArray textAppearance, int... attrIds) {
        int lineHeight = -1;
        for (int i = 0; i < attrIds.length && lineHeight < 0; i++) {
            lineHeight = MaterialResources.getDimensionPixelSize(context, textAppearance, attrIds[i], -1);
        }
        return lineHeight;
    }

    private static boolean shouldApplyLineHeight(Context context) {
        return MaterialAttributes.resolveBoolean(context, AttrIds.textAppearanceLineHeightEnabled, true);
    }

    private static boolean hasLineHeightAttr(Context context, Resources.Theme theme, AttributeSet attrs,
                                            int defStyleAttr, int defStyleRes) {
        TypedArray values = theme.obtainStyledAttributes(attrs,
                ResourceIds.textViewStyleable,
                defStyleAttr,
                defStyleRes);
        int lineHeight = getFirstDimension(context, values,
                ResourceIds.textViewLineHeight, ResourceIds.textViewLineHeightFallback);
        values.recycle();
        // True when either the primary or the fallback line height attribute resolves to a size.
        return lineHeight != -1;
    }

    private static int getLineHeightResourceId(Resources.Theme theme, AttributeSet attrs,
                                              int defStyleAttr, int defStyleRes) {
        TypedArray values = theme.obtainStyledAttributes(attrs,
                ResourceIds.textViewStyleable,
                defStyleAttr,
                defStyleRes);
        int textAppearanceResId = values.getResourceId(ResourceIds.textViewTextAppearance, -1);
        values.recycle();
        return textAppearanceResId;
    }
}
