/*
 * Displays a list of RevisionKey entries as cards. Each row's title is formatted from
 * getPrimaryId, a level drawable is set from getSecondaryId, and the subtitle shows getName or a
 * fallback text when the name is null. The ListAdapter diffs each submitted list with
 * ItemDiffCallback, and stable ids come from label hash codes. Every holder loads its level
 * drawable once when it is created and only changes the drawable's level on later binds.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvivio.RevisionKey;
import app.databinding.GuidelineCardBinding;
import app.image.ItemDiffCallback;
import resource.DrawableResourceIds;
import app.ids.StringResourceIds;

final class BatteryCellAdapter extends ListAdapter<RevisionKey, BatteryCellAdapter.CellViewHolder> {
  public BatteryCellAdapter() {
    super(new ItemDiffCallback());
    // Stable ids require getItemId to return the same value for the same item across lists. Here
    // that value is the label's hash, so two labels with equal hashes would share an id.
    setHasStableIds(true);
  }

  @Override
  public void onBindViewHolder(@NonNull final CellViewHolder holder, final int position) {
    final RevisionKey group = getItem(position);
    holder.bind(group);
  }

  @NonNull
  @Override
  public CellViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
    return new CellViewHolder(
        GuidelineCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
  }

  @Override
  public long getItemId(final int position) {
    return getItem(position).getLabel().hashCode();
  }

  static final class CellViewHolder extends RecyclerView.ViewHolder {
    private final GuidelineCardBinding binding;
    private final Drawable levelDrawable;

    public CellViewHolder(final GuidelineCardBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
      // Loaded once per holder and kept in a field, so rebinding a recycled holder only adjusts
      // the level instead of fetching the drawable again.
      levelDrawable = ContextCompat.getDrawable(this.binding.divider.getContext(), DrawableResourceIds.cell_level);
      binding.divider.setBackground(levelDrawable);
    }

    // Drawable levels span 0..10000.
    private static void applyLevel(final Drawable drawable, final int level) {
      // Input is scaled by 100, so a value of 40 becomes level 4000, which is 40% of the range.
      drawable.setLevel(level * 100);
    }

    public void bind(final RevisionKey group) {
      binding.titleText.setText(itemView.getContext()
          .getString(StringResourceIds.cell_title, group.getPrimaryId()));
      final Drawable divider = levelDrawable;
      applyLevel(divider, group.getSecondaryId());

      final String subtitle = group.getName();
      final TextView subtitleText = binding.subtitleText;
      // Only null falls back to the cell_value_missing text; an empty name is shown as is.
      subtitleText.setText(subtitle == null ?
          subtitleText.getContext().getString(StringResourceIds.cell_value_missing) :
          subtitle);
    }
  }
}
