/*
 * Wraps a chart layout. `inflate` builds the tree from `ResourceIdsE.chart` and hands it to
 * `bind`. `bind` looks up the bar chart, its label and the spinner under the root and stores them
 * with the `ConstraintLayout` root. Callers that already hold the view can call `bind` directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.charts.BarChart;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class ChartBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final BarChart chart;

  @NonNull public final TextView labelText;

  @NonNull public final Spinner spinner;

  private ChartBinding(@NonNull ConstraintLayout rootView, @NonNull BarChart chart,
      @NonNull TextView labelText, @NonNull Spinner spinner) {
    this.rootView = rootView;
    this.chart = chart;
    this.labelText = labelText;
    this.spinner = spinner;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing `parent` with `attachToRoot` set to false lets the inflater build layout params from
    // the parent without adding the view; the add happens below only when asked. With
    // `attachToParent` true, `parent` must be non-null or `addView` throws `NullPointerException`.
    View root = inflater.inflate(ResourceIdsE.chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any add, so if a child is missing the exception is thrown with the view
    // already placed in `parent`.
    return bind(root);
  }

  @NonNull
  public static ChartBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ResourceIdsC.barChart;
      BarChart chart = (BarChart) ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = ResourceIdsC.chartLabel;
      TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIdsC.chartSpinner;
      Spinner spinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      return new ChartBinding((ConstraintLayout) rootView, chart, labelText, spinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
