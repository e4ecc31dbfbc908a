/*
 * Displays a list of named items as toggle buttons in a RecyclerView and reports taps by adapter
 * position. setItems hands a list to ListAdapter, which diffs it against the current one with
 * VoltageRatioDiffCallback and rebinds changed rows through bindItemAt. Each view holder created
 * in onCreateViewHolder receives the shared itemClickHandler. A tap goes from handleClick to
 * notifyItemClick and then to whichever ItemClickListener is set at that moment. Item ids come
 * from the label hash, matching the diff callback, which also identifies items by label.
 */
package com.gallarex.btbattery.ui.settings;

import app.databinding.ToggleButtonBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.common.Labeled;
import lombok.Builder;
import util.DeviceEquality;

import java.util.List;
import java.util.function.Consumer;

final class VoltageRatiosAdapter extends ListAdapter<VoltageRatiosAdapter.VoltageRatioItem, VoltageRatiosAdapter.VoltageRatioViewHolder> {

	/**
	 * Every holder gets this same consumer, and it reads clickListener only when a click happens,
	 * so a listener set after holders exist still receives clicks.
	 */
	private final Consumer<VoltageRatioViewHolder> itemClickHandler = this::notifyItemClick;

	/**
	 * While null, clicks are dropped in notifyItemClick.
	 */
	@Nullable
	private ItemClickListener clickListener;

	public static final class VoltageRatioViewHolder extends RecyclerView.ViewHolder {
		private final ToggleButtonBinding binding;

		static void bindTo(VoltageRatioViewHolder viewHolder, VoltageRatioItem item)
		{
			viewHolder.bindItem(item);
		}

		/**
		 * Clicks are dropped while getBindingAdapterPosition() equals RecyclerView.NO_POSITION, so
		 * the listener is only called with a real position.
		 */
		private void handleClick(Consumer<VoltageRatioViewHolder> listener, View view)
		{
			if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
				listener.accept(this);
			}
		}

		private VoltageRatioViewHolder(ToggleButtonBinding binding, Consumer<VoltageRatioViewHolder> clickListener)
		{
			super(binding.getRoot());

			// With a null consumer no click listener is installed; this adapter always passes
			// itemClickHandler.
			if (clickListener != null) {
				binding.toggle.setOnClickListener(view -> handleClick(clickListener, view));
			}

			this.binding = binding;
		}

		private void bindItem(VoltageRatioItem item)
		{
			// The label is set as text, textOn and textOff so the toggle shows the same caption
			// whether checked or not.
			binding.toggle.setText(item.getLabel());
			binding.toggle.setTextOn(item.getLabel());
			binding.toggle.setTextOff(item.getLabel());
			binding.toggle.setChecked(item.isSelected());
		}
	}

	private static class VoltageRatioDiffCallback extends DiffUtil.ItemCallback<VoltageRatioItem> {

		public boolean namesMatch(@NonNull VoltageRatioItem oldItem, @NonNull VoltageRatioItem newItem)
		{
			return DeviceEquality.areEqual(oldItem, newItem);
		}

		/**
		 * Items count as the same when they are the same instance or have equal labels, so a
		 * renamed item diffs as a removal plus an insertion.
		 */
		public boolean itemsMatch(@NonNull VoltageRatioItem oldItem, @NonNull VoltageRatioItem newItem)
		{
			return oldItem == newItem || DeviceEquality.areEqual(oldItem.getLabel(), newItem.getLabel());
		}

		/**
		 * Delegates to DeviceEquality on the whole items; a false result makes DiffUtil rebind
		 * that row.
		 */
		@Override
		public boolean areContentsTheSame(@NonNull VoltageRatioItem o, @NonNull VoltageRatioItem t)
		{
			return namesMatch(o, t);
		}

		@Override
		public boolean areItemsTheSame(@NonNull VoltageRatioItem o, @NonNull VoltageRatioItem t)
		{
			return itemsMatch(o, t);
		}
	}

	static class VoltageRatioItem implements Labeled {

		@NonNull private final String name;

		private final boolean selected;

		@Override
		public String getLabel()
		{
			return name;
		}

		/**
		 * Lombok generates VoltageRatioItemBuilder with name() and isSelected(), and its NonNull
		 * on name adds a null check that throws NullPointerException.
		 */
		@Builder
		public VoltageRatioItem(@lombok.NonNull String name, boolean isSelected)
		{
			this.name = name;
			this.selected = isSelected;
		}

		public boolean isSelected()
		{
			return selected;
		}

		/**
		 * The builder's name for the selected flag, next to the generated isSelected.
		 */
		public static class VoltageRatioItemBuilder {
			public VoltageRatioItemBuilder selected(boolean selected) {
				return isSelected(selected);
			}
		}
	}

	@NonNull
	@Override
	public VoltageRatioViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
	{
		ToggleButtonBinding binding = ToggleButtonBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
		return new VoltageRatioViewHolder(binding, itemClickHandler);
	}

	void setItemClickListener(@Nullable ItemClickListener listener) {
		this.clickListener = listener;
	}

	void setOnItemClickListener(@Nullable ItemClickListener listener) {
		setItemClickListener(listener);
	}

	void setItems(List<VoltageRatioItem> items) {
		submitList(items);
	}

	/**
	 * Enters the same path as a tap on the toggle, reading the holder's current binding adapter
	 * position.
	 */
	static void dispatchItemClick(VoltageRatiosAdapter adapter, VoltageRatioViewHolder viewHolder) {
		adapter.notifyItemClick(viewHolder);
	}

	@Override
	public void onBindViewHolder(@NonNull VoltageRatioViewHolder holder, int position)
	{
		bindItemAt(holder, position);
	}

	public void bindItemAt(VoltageRatioViewHolder holder, int position)
	{
		VoltageRatioViewHolder.bindTo(holder, getItem(position));
	}

	@Override
	public long getItemId(int position)
	{
		// Keyed on the label hash so a stable id follows the same identity as areItemsTheSame.
		return getItem(position).getLabel().hashCode();
	}

	private void notifyItemClick(VoltageRatioViewHolder viewHolder) {
		// The field is copied once so the null check and the call use the same listener.
		ItemClickListener listener = clickListener;
		if (listener != null) {
			listener.onItemClick(viewHolder.getBindingAdapterPosition());
		}
	}

	VoltageRatiosAdapter() {
		super(new VoltageRatioDiffCallback());
		// Must run here, before any RecyclerView observes the adapter, since changing stable ids
		// after that throws IllegalStateException.
		setHasStableIds(true);
	}

	public interface ItemClickListener {

		/**
		 * Called when an item presentation has been clicked
		 * @param position position of the item that was clicked
		 */
		void onItemClick(int position);
	}
}
