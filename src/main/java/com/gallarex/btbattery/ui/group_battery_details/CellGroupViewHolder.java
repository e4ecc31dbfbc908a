/*
 * Binds one battery as a titled card that contains a nested RecyclerView of its cells. The holder
 * creates its own BatteryCellAdapter and spacing decoration once. Each bindGroup call then sets
 * the title from getDisplayName and submits the battery's cells to that adapter.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.content.res.Resources;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.fenvivio.BatteryEntity;
import app.databinding.CardListBinding;
import app.reflect.MathUtils;
import resource.DimenResourceIds;
import app.ids.StringResourceIds;
import app.ui.SpacingItemDecoration;

class CellGroupViewHolder extends RecyclerView.ViewHolder {
  private final CardListBinding binding;
  private final BatteryCellAdapter cellAdapter;

  public CellGroupViewHolder(final CardListBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
    // One inner adapter per holder is kept across rebinds, so the diff compares against the
    // previous battery's cells.
    cellAdapter = new BatteryCellAdapter();
    binding.recyclerView.setAdapter(cellAdapter);
    // The spacing is read from the cell_spacing dimension in pixels and applied once, since the
    // decoration stays attached for the holder's lifetime.
    binding.recyclerView.addItemDecoration(new SpacingItemDecoration(binding.recyclerView.getResources()
        .getDimensionPixelSize(DimenResourceIds.cell_spacing)));
    // Q(false) is applied only when the animator is a SimpleItemAnimator. Any other animator is left as is.
    final SimpleItemAnimator itemAnimator = (SimpleItemAnimator) MathUtils.castIfInstance(binding.recyclerView.getItemAnimator(), SimpleItemAnimator.class);
    if (itemAnimator != null) {
      itemAnimator.setSupportsChangeAnimations(false);
    }
  }

  public void bindGroup(@NonNull final BatteryEntity group) {
    final TextView titleText = binding.titleText;
    Resources res = titleText.getResources();
    String title = res.getString(StringResourceIds.cells_title, group.getDisplayName());
    titleText.setText(title);
    // With change animations off, changed cells are redrawn in place rather than cross-faded.
    cellAdapter.submitList(group.getCells());
  }
}
