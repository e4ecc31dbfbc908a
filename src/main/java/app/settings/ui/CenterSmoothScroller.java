package app.settings.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

final class CenterSmoothScroller extends LinearSmoothScroller {
   CenterSmoothScroller(Context context) {
      super(context);
   }

   // Offset that places the middle of the view at the middle of the box.
   @Override
   public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
      // Example: box 0..1000, view 1200..1300 gives 500 - 1250 = -750. Integer halves round toward
      // zero.
      return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
   }
}
