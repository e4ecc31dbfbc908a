/*
 * Gives typed access to the three views of the chart_spinner layout: a bar chart, a label and a
 * spinner under a ConstraintLayout root. Callers either call inflate, which creates the layout and
 * can attach it, or pass an already inflated view to bind. bind resolves each child by id before
 * the constructor runs, so a returned object never holds a null view; any lookup failure ends in
 * an exception instead.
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
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;

import res.LayoutIds;
import res.ViewIds;

public final class ChartSpinnerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BarChart chart;

  @NonNull
  public final TextView label;

  @NonNull
  public final Spinner spinner;

  private ChartSpinnerBinding(@NonNull ConstraintLayout rootView, @NonNull BarChart chart,
      @NonNull TextView label, @NonNull Spinner spinner) {
    this.rootView = rootView;
    this.chart = chart;
    this.label = label;
    this.spinner = spinner;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached and added afterwards, so the returned root is the
    // layout's own root rather than the parent, which bind then needs for its cast.
    View root = inflater.inflate(LayoutIds.chart_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartSpinnerBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.chart;
      // findChildViewById assigns its generic result to BarChart, so a view of another class under
      // this id fails with ClassCastException here rather than reaching the missing-id path.
      BarChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = ViewIds.chartLabel;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ViewIds.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ChartSpinnerBinding((ConstraintLayout) rootView, chart, label, spinner);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message shows
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
