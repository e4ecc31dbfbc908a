/*
 * Places items in a non-scrolling grid chosen by item count. One item fills the padded area and
 * two sit side by side. Three put item 0 in the left half, with items 1 and 2 stacked in the right
 * half. Four or more use a 2×2 grid, so positions past 3 are never laid out. Each arrangement
 * funnels into layoutCells, which splits a rectangle into equal cells, measures each child through
 * measureCell and computeCellMeasureSpec, and places the cells row by row starting from a given
 * adapter position.
 */
package com.gallarex.btbattery.ui.devices;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import util.Preconditions;

public final class ProportionalQuadroGridLayoutManager extends RecyclerView.LayoutManager {
    private void layoutQuadrants(RecyclerView.Recycler recycler) {
        this.layoutGrid(recycler, 2, 2);
    }
    private void layoutGrid(RecyclerView.Recycler recycler, int rows, int columns) {
        // Right and bottom are absolute edges, so rect.width() and rect.height() in layoutCells
        // give the padded size.
        Rect padded = new Rect(
                getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        this.layoutCells(recycler, padded, rows, columns, 0);
    }
    private void layoutCells(RecyclerView.Recycler recycler, Rect rect, int rows, int columns, int start) {
        // Guards that the adapter holds at least rows × columns items before any position is
        // fetched.
        Preconditions.checkArgument(this.getItemCount() >= rows * columns);
        int width = rect.width();
        int height = rect.height();

        // Integer division drops remainders: 1081 px across 2 columns gives 540 px cells with 1 px
        // left over.
        int cellWidth = width / columns;
        int cellHeight = height / rows;

        int cellWidthSpec = View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY);
        int cellHeightSpec = View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY);

        int left = rect.left;
        int top = rect.top;
        int right;
        // bottom tracks the lower edge of the current row and moves down one cell height after
        // each row, with top following it.
        int bottom = top + cellHeight;
        for (var row = 0; row < rows; ++row) {
            left = rect.left;
            for (var column = 0; column < columns; ++column) {
                // The position is row-major plus the start offset; for the right half of the
                // three-item split (2 rows, 1 column, start 1) this yields positions 1 and 2.
                View child = recycler.getViewForPosition(row * columns + column + start);

                this.addView(child);
                this.measureCell(child, cellWidthSpec, cellHeightSpec);

                right = left + cellWidth;
                this.layoutDecoratedWithMargins(child, left, top, right, bottom);
                left = right;
            }
            top = bottom;
            bottom += cellHeight;
        }
    }
    private void layoutSingleCell(RecyclerView.Recycler recycler) {
        this.layoutGrid(recycler, 1, 1);
    }
    private void layoutSplitHalves(RecyclerView.Recycler recycler) {
        // Halving uses integer division: a padded width of 1001 px gives two 500 px halves, and
        // rightRect is leftRect shifted right by that amount.
        int halfWidth = (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2;
        Rect leftRect = new Rect(
                getPaddingLeft(),
                getPaddingTop(),
                getPaddingLeft() + halfWidth,
                getHeight() - getPaddingBottom());
        Rect rightRect = new Rect(leftRect);
        rightRect.offset(halfWidth, 0);
        this.layoutCells(recycler, leftRect, 1, 1, 0);
        this.layoutCells(recycler, rightRect, 2, 1, 1);
    }
    private void layoutSideBySide(RecyclerView.Recycler recycler) {
        this.layoutGrid(recycler, 1, 2);
    }
    private void measureCell(View child, int widthSpec, int heightSpec) {
        var consumed = new Rect();
        this.calculateItemDecorationsForChild(child, consumed);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Shrinks the exact cell specs by margins plus decoration insets; computeCellMeasureSpec
        // changes only AT_MOST and EXACTLY specs.
        widthSpec = this.computeCellMeasureSpec(widthSpec, layoutParams.leftMargin + consumed.left, layoutParams.rightMargin + consumed.right);
        heightSpec = this.computeCellMeasureSpec(heightSpec, layoutParams.topMargin + consumed.top, layoutParams.bottomMargin + consumed.bottom);
        child.measure(widthSpec, heightSpec);
    }
    private int computeCellMeasureSpec(int specSize, int startInsets, int endInsets) {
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
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrapping first lets the branch below re-add every shown position on each layout pass.
        this.detachAndScrapAttachedViews(recycler);
        int numChildren = this.getItemCount();
        if (numChildren == 0) {
            return;
        }
        if (numChildren == 1) {
            this.layoutSingleCell(recycler);
        } else if (numChildren == 2) {
            this.layoutSideBySide(recycler);
        } else if (numChildren == 3) {
            this.layoutSplitHalves(recycler);
        } else {
            this.layoutQuadrants(recycler);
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
}
