/*
 * Lays out every adapter item in one non-scrolling row or column, giving each item an equal share
 * of the padded space. onLayoutChildren scraps the attached views, then picks layoutVertical or
 * layoutHorizontal from the orientation passed to the constructor. Both loops fetch each position
 * from the recycler, add it, measure it and place it directly after the previous cell. Measuring
 * goes through measureChildInSlot, which shrinks the exact cell specs by margins and decoration
 * insets via computeChildMeasureSpec. Since neither axis scrolls, cells shrink as items are added
 * instead of overflowing.
 */
package com.gallarex.btbattery.ui.devices;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager (either vertical or horizontal) which scales cell sizes for the number of
 * cells.
 */
public final class ProportionalLinearLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Compared only against RecyclerView.VERTICAL; any other value, HORIZONTAL included, selects
     * the horizontal layout.
     */
    private final int orientation;
    private void layoutHorizontal(RecyclerView.Recycler recycler) {
        int numChildren = getItemCount();
        if (numChildren == 0) {
            return;
        }
        // Usable space excludes padding on all sides, and the first cell starts at the left and
        // top padding.
        int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int totalHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Integer division drops the remainder: 1000 px over 3 items gives 333 px cells, leaving 1
        // px unused at the right end.
        int cellWidth = totalWidth / numChildren;

        int cellWidthSpec = View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY);
        int cellHeightSpec = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = top + totalHeight;

        for (var index = 0; index < numChildren; ++index) {
            // Every position is fetched, not just visible ones, because all cells are sized to fit
            // inside the view.
            View child = recycler.getViewForPosition(index);

            this.addView(child);
            // Measuring before layoutDecoratedWithMargins gives the child a measured size that
            // matches the slot it is then placed in.
            this.measureChildInSlot(child, cellWidthSpec, cellHeightSpec);

            int right = left + cellWidth;
            this.layoutDecoratedWithMargins(child, left, top, right, bottom);
            left = right;
        }
    }
    private void layoutVertical(RecyclerView.Recycler recycler) {
        int numChildren = getItemCount();
        if (numChildren == 0) {
            return;
        }
        int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int totalHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Same split along the height: 900 px over 4 items gives 225 px rows, each spanning the
        // full padded width.
        int cellHeight = totalHeight / numChildren;

        int cellWidthSpec = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
        int cellHeightSpec = View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY);

        int left = getPaddingLeft();
        int right = left + totalWidth;
        int top = getPaddingTop();

        for (var index = 0; index < numChildren; index++) {
            View view = recycler.getViewForPosition(index);
            this.addView(view);
            this.measureChildInSlot(view, cellWidthSpec, cellHeightSpec);

            int bottom = top + cellHeight;
            this.layoutDecoratedWithMargins(view, left, top, right, bottom);
            top = bottom;
        }
    }
    /**
     * Subtracts the child's margins plus the insets its item decorations request, so the measured
     * content fits exactly inside what layoutDecoratedWithMargins leaves after removing the same
     * amounts. For example, a 300 px slot with 8 px margins on each side and a 4 px right
     * decoration measures at 280 px.
     */
    private void measureChildInSlot(View child, int widthSpec, int heightSpec) {
        var consumed = new Rect();
        this.calculateItemDecorationsForChild(child, consumed);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        widthSpec = this.computeChildMeasureSpec(widthSpec, layoutParams.leftMargin + consumed.left, layoutParams.rightMargin + consumed.right);
        heightSpec = this.computeChildMeasureSpec(heightSpec, layoutParams.topMargin + consumed.top, layoutParams.bottomMargin + consumed.bottom);
        child.measure(widthSpec, heightSpec);
    }
    /**
     * Returns the spec unchanged when there are no insets or its mode is UNSPECIFIED; otherwise it
     * keeps the mode and subtracts both insets from the size.
     */
    private int computeChildMeasureSpec(int specSize, int startInsets, int endInsets) {
        if (startInsets == 0 && endInsets == 0) {
            return specSize;
        }
        int specMode = View.MeasureSpec.getMode(specSize);
        if (specMode == View.MeasureSpec.AT_MOST || specMode == View.MeasureSpec.EXACTLY) {
            int sizeMinusInsets = View.MeasureSpec.getSize(specSize) - startInsets - endInsets;
            return View.MeasureSpec.makeMeasureSpec(sizeMinusInsets, specMode);
        }
        return specSize;
    }
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Detaching and scrapping first lets the loops re-add each position from the recycler on
        // every layout pass.
        this.detachAndScrapAttachedViews(recycler);
        if (this.orientation == RecyclerView.VERTICAL) {
            this.layoutVertical(recycler);
        } else {
            this.layoutHorizontal(recycler);
        }
    }
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
    @Override
    public boolean canScrollVertically() {
        return false;
    }
    public ProportionalLinearLayoutManager(int orientation) {
        this.orientation = orientation;
    }
}
