/*
 * Makes a LinearLayoutManager stretch children that ask to wrap their content to the full size of
 * the RecyclerView. Each of the three layout-params factories that RecyclerView calls passes its
 * result through expandToMatchParent. That method rewrites only WRAP_CONTENT dimensions and leaves
 * fixed sizes and MATCH_PARENT unchanged. Predictive item animations are switched off.
 */
package com.gallarex.btbattery.ui.devices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ExpandedLinearLayoutManager extends LinearLayoutManager {

    /**
     * Mutates and returns the same object: width WRAP_CONTENT with height 120 becomes width
     * MATCH_PARENT with height 120.
     */
    private RecyclerView.LayoutParams expandToMatchParent(final RecyclerView.LayoutParams aParams) {
        if (aParams.width == RecyclerView.LayoutParams.WRAP_CONTENT) {
            aParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
        }
        if (aParams.height == RecyclerView.LayoutParams.WRAP_CONTENT) {
            aParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
        }
        return aParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        final RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
        return expandToMatchParent(params);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(final Context aContext, final AttributeSet aAttrs) {
        final RecyclerView.LayoutParams params = super.generateLayoutParams(aContext, aAttrs);
        return expandToMatchParent(params);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams aParam) {
        final RecyclerView.LayoutParams params = super.generateLayoutParams(aParam);
        return expandToMatchParent(params);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass used for predictive
        // animations.
        return false;
    }

    /**
     * Orientation and the reverse flag go straight to LinearLayoutManager.
     */
    public ExpandedLinearLayoutManager(final Context aContext, final int aOrientation, final boolean aReverseLayout) {
        super(aContext, aOrientation, aReverseLayout);
    }

}
