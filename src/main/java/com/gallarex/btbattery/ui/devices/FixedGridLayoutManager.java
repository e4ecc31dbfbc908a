/*
 * The three layout-params factories pass their results through applyFixedSize, which sets item
 * width from the column count in horizontal orientation and item height from the row count in
 * vertical orientation, each by dividing the RecyclerView's padded size. checkLayoutParams rejects
 * params whose size no longer matches, so RecyclerView regenerates them through those factories.
 * setFixedSize stores the counts and derives the span count from the count across the scroll
 * direction, with at least one span. A count of zero leaves that orientation's items at their
 * generated size.
 */
package com.gallarex.btbattery.ui.devices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Grid layout manager that sizes items from a fixed number of columns or rows */
public final class FixedGridLayoutManager extends GridLayoutManager {

    /**
     * Zero until set; while zero, vertical items keep their generated height.
     */
    private int rows = 0;
    /**
     * Zero until set; while zero, horizontal items keep their generated width.
     */
    private int columns = 0;

    private int getAvailableHeight() {
        // Returns the width minus left and right padding, the length that getItemWidth splits
        // among columns.
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int getItemHeight() {
        // Used only when rows > 0: a height of 1000 with 20 top and 20 bottom padding and 4 rows
        // gives (1000 - 40) / 4 = 240, with integer division dropping any remainder.
        return getAvailableWidth() / rows;
    }

    private int getItemWidth() {
        // Used only when columns > 0: a width of 1080 with no padding and 3 columns gives 360.
        return getAvailableHeight() / columns;
    }

    private int getAvailableWidth() {
        // Returns the height minus top and bottom padding.
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    private RecyclerView.LayoutParams applyFixedSize(final RecyclerView.LayoutParams aParams) {
        // Only the dimension along the orientation is replaced; the other keeps its generated
        // value.
        if (getOrientation() == HORIZONTAL && columns > 0) {
            aParams.width = getItemWidth();
        } else if (getOrientation() == VERTICAL && rows > 0) {
            aParams.height = getItemHeight();
        }
        return aParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        final RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
        return applyFixedSize(params);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(final Context aContext, final AttributeSet aAttrs) {
        final RecyclerView.LayoutParams params = super.generateLayoutParams(aContext, aAttrs);
        return applyFixedSize(params);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams aParam) {
        final RecyclerView.LayoutParams params = super.generateLayoutParams(aParam);
        return applyFixedSize(params);
    }

    public boolean setFixedSize(final int aColumns, final int aRows) {
        // Returns false without touching the span count when both counts already match, and true
        // otherwise.
        if (columns == aColumns && rows == aRows) {
            return false;
        }
        columns = aColumns;
        rows = aRows;
        // Vertical grids span across columns and horizontal ones across rows; a count of 0 still
        // yields 1 span.
        setSpanCount(Math.max(1, getOrientation() == VERTICAL ? columns : rows));
        return true;
    }

    @Override
    public boolean checkLayoutParams(final RecyclerView.LayoutParams aParam) {
        // The parent's check runs first, and its failure is returned as is.
        final boolean test = super.checkLayoutParams(aParam);
        if (!test) {
            return false;
        }
        // Params made before the size or the counts changed fail this comparison, which makes
        // RecyclerView generate fresh ones.
        if (getOrientation() == HORIZONTAL && columns > 0) {
            final int width = getItemWidth();
            return aParam.width == width;
        } else if (getOrientation() == VERTICAL && rows > 0) {
            final int height = getItemHeight();
            return aParam.height == height;
        }
        return true;

    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass used for predictive
        // animations.
        return false;
    }

    public FixedGridLayoutManager(final Context aContext, final int aColumns, final int aRows, final int aOrientation) {
        // Starts with span count 1; setFixedSize then stores the counts, but with 0 columns and 0
        // rows it returns early because they equal the initial zeros, leaving 1 span.
        super(aContext, 1, aOrientation, false);
        setFixedSize(aColumns, aRows);
    }

}
