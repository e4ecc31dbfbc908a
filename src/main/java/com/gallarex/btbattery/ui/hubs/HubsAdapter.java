/*
 * Shows a list of Labeled items as cards of two kinds: a description card with a tappable link,
 * and a hub card whose nested list shows the hub's devices. getItemViewType maps each item to view
 * type 1 or 2, onCreateViewHolder builds the matching holder, and bindItem hands the item to that
 * holder's bind. Taps on a hub card go from the holder to the shared itemClickListener or
 * itemActionListener. The action path reaches dispatchConnection, which looks up the hub at the
 * holder's current position and passes its unique id and the tapped device to the connection
 * listener. The link listener is captured when a description holder is created, while the remove
 * and connection listeners are read when a tap arrives.
 */
package com.gallarex.btbattery.ui.hubs;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.common.Labeled;
import app.databinding.CardRecyclerBinding;
import app.databinding.CardTextBinding;
import app.devices4.DeviceEntity;
import app.devices4.HubEntity;
import app.hub.HubDeviceId;
import app.reflect.MathUtils;

import util.DeviceEquality;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

final class HubsAdapter extends ListAdapter {
    /**
     * Read at dispatch time, so it can be set or replaced at any point; while it is null, removals
     * are dropped.
     */
    private OnRemoveListener removeListener;
    private OnConnectionListener connectionListener;
    private OnLinkClickListener linkListener;
    /**
     * Created once per adapter and shared by every hub card, so a card reaches this adapter
     * without holding its own reference to it.
     */
    private final Consumer itemClickListener = new HubItemToggleConsumer(this);
    private final BiConsumer itemActionListener = new ConnectionActionRelay(this);

    public interface OnLinkClickListener {
        void onLinkClick();
    }

    public interface OnRemoveListener {
        void onRemove(HubEntity hub);
    }

    public interface OnConnectionListener {
        void onConnect(HubDeviceId hub, DeviceEntity device);
    }

    /**
     * DiffUtil treats two items as the same entry when their labels match, so an item whose label
     * changes is animated as a removal plus an insertion rather than an update.
     */
    private static class HubsDiffCallback extends DiffUtil.ItemCallback {
        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return equalItems((Labeled) oldItem, (Labeled) newItem);
        }

        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            return sameId((Labeled) oldItem, (Labeled) newItem);
        }

        public boolean equalItems(Labeled oldItem, Labeled newItem) {
            return DeviceEquality.areEqual(oldItem, newItem);
        }

        public boolean sameId(Labeled oldItem, Labeled newItem) {
            return oldItem == newItem || DeviceEquality.areEqual(oldItem.getLabel(), newItem.getLabel());
        }
    }

    abstract static class BaseHubViewHolder extends RecyclerView.ViewHolder {
        public abstract void bind(Labeled item);

        BaseHubViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseHubViewHolder) holder, position);
    }

    /**
     * Static entry point that reaches the private notifyRemove for code holding only the adapter
     * and a holder.
     */
    public static void dispatchRemove(HubsAdapter adapter, BaseHubViewHolder holder) {
        adapter.notifyRemove(holder);
    }

    /**
     * Internal method to notify a remove action.
     */
    private void notifyRemove(BaseHubViewHolder holder) {
        Labeled item;
        // The item is looked up by the holder's current adapter position, not the position it was
        // bound with, so it reflects the list after any moves. Only hub items are reported;
        // description cards are ignored. The position must not be NO_POSITION, which HubViewHolder
        // checks before it invokes either listener.
        if (this.removeListener != null && (item = (Labeled) getItem(holder.getBindingAdapterPosition())) != null && HubEntity.class.isInstance(item)) {
            HubEntity hub = (HubEntity) item;
            OnRemoveListener onRemoveListener = this.removeListener;
            onRemoveListener.onRemove(hub);
        }
    }

    public static void dispatchConnection(HubsAdapter adapter, BaseHubViewHolder holder, DeviceEntity device) {
        adapter.notifyConnection(holder, device);
    }

    /**
     * Internal method to notify a connection action to a device.
     */
    private void notifyConnection(BaseHubViewHolder holder, DeviceEntity device) {
        Labeled item;
        HubDeviceId uniqueId;
        // Same lookup as notifyRemove; the listener receives the hub's unique id rather than the
        // entity, together with the device tapped in the nested list.
        if (this.connectionListener != null && (item = (Labeled) getItem(holder.getBindingAdapterPosition())) != null && HubEntity.class.isInstance(item)) {
            HubEntity hub = (HubEntity) item;
            OnConnectionListener onConnectionListener = this.connectionListener;
            uniqueId = hub.getUniqueId();
            onConnectionListener.onConnect(uniqueId, device);
        }
    }

    public void bindItem(BaseHubViewHolder holder, int position) {
        Labeled entity;
        Labeled byPosition = (Labeled) getItem(position);
        // Only the two supported item types reach holder.bind; any other Labeled fails fast here,
        // matching getItemViewType.
        if (HubsDescriptionEntity.class.isInstance(byPosition)) {
            entity = (HubsDescriptionEntity) byPosition;
        } else {
            if (HubEntity.class.isInstance(byPosition)) {
                entity = (HubEntity) byPosition;
            } else {
                throw new IllegalStateException("Unexpected value: " + byPosition);
            }
        }
        holder.bind(entity);
    }

    @Override
    public BaseHubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type numbers must match those returned by getItemViewType: 1 for the description
        // card and 2 for a hub card.
        if (viewType == 1) {
            // The link listener is passed in at creation, so setLinkListener has to be called
            // before description cards are first created to take effect for them.
            return new DescriptionViewHolder(CardTextBinding.inflate(inflater, parent, false), this.linkListener);
        }
        if (viewType == 2) {
            return new HubViewHolder(CardRecyclerBinding.inflate(inflater, parent, false), this.itemClickListener, this.itemActionListener);
        }
        throw new IllegalStateException("Unexpected value: " + viewType);
    }

    void setLinkListener(OnLinkClickListener linkListener) {
        this.linkListener = linkListener;
    }

    void setRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    void setConnectionListener(OnConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the label's hash, so each item needs a non-null label, and two
        // items with equal labels receive the same id.
        return ((Labeled) getItem(position)).getLabel().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        Labeled item = (Labeled) getItem(position);
        if (HubsDescriptionEntity.class.isInstance(item)) {
            return 1;
        }
        if (HubEntity.class.isInstance(item)) {
            return 2;
        }
        throw new IllegalArgumentException("Unknown type: " + item);
    }

    HubsAdapter() {
        super(new HubsDiffCallback());
        // Stable ids let RecyclerView keep a card's view across list updates while its label stays
        // the same.
        setHasStableIds(true);
    }

    static final class HubViewHolder extends BaseHubViewHolder {
        private final CardRecyclerBinding binding;
        private final HubListAdapter nestedAdapter;

        HubViewHolder(CardRecyclerBinding binding, final Consumer itemToggleListener, final BiConsumer itemActionListener) {
            super(binding.getRoot());
            this.binding = binding;
            // Each hub card owns its own nested adapter, reused across rebinds of this holder.
            this.nestedAdapter = new HubListAdapter();
            binding.recyclerView.setAdapter(this.nestedAdapter);
            SimpleItemAnimator animator = (SimpleItemAnimator) MathUtils.castIfInstance(binding.recyclerView.getItemAnimator(), SimpleItemAnimator.class);
            // Change animations are turned off only when the nested list's animator is a
            // SimpleItemAnimator, so device updates redraw rows in place instead of cross-fading
            // them.
            if (animator != null) {
                animator.setSupportsChangeAnimations(false);
            }
            // A null listener leaves the button, or the nested rows, without a handler.
            if (itemToggleListener != null) {
                binding.actionButton.setOnClickListener(view -> onItemClick(itemToggleListener, view));
            }
            if (itemActionListener != null) {
                this.nestedAdapter.setListener(device -> onItemAction(itemActionListener, device));
            }
        }

        private void onItemClick(Consumer itemToggleListener, View v) {
            // NO_POSITION means the holder is no longer bound to an adapter position, for example
            // during removal, and the adapter's getItem would then be given an invalid index.
            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                itemToggleListener.accept(this);
            }
        }

        private void onItemAction(BiConsumer itemActionListener, DeviceEntity device) {
            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                itemActionListener.accept(this, device);
            }
        }

        @Override // com.gallarex.btbattery.ui.hubs.HubsAdapter.BaseHubViewHolder
        public void bind(Labeled item) {
            HubEntity hub = (HubEntity) item;
            this.binding.titleView.setText(hub.getName());
            // Replaces the nested list's contents each time this card is bound to a hub.
            this.nestedAdapter.submitList(hub.getDevices());
        }
    }

    static final class DescriptionViewHolder extends BaseHubViewHolder {
        private final CardTextBinding binding;
        private final OnLinkClickListener linkListener;

        DescriptionViewHolder(CardTextBinding binding, OnLinkClickListener linkListener) {
            super(binding.getRoot());
            this.binding = binding;
            this.linkListener = linkListener;
        }

        private CharSequence buildLinkWithListener(String description, String linkText) {
            ClickableSpan underlinedSpan = new ClickableSpan() {
                @Override // android.text.style.ClickableSpan
                public void onClick(View widget) {
                    // Called without a null check, so the listener given at creation must be
                    // non-null when the link is tapped.
                    DescriptionViewHolder.this.linkListener.onLinkClick();
                }
            };
            return buildLinkSpannable(description, linkText, underlinedSpan);
        }

        private CharSequence buildLinkSpannable(String description, String linkText, ClickableSpan clickableSpan) {
            String url = linkText;
            // The link text must occur in the description, since a missing match gives -1 and
            // setSpan rejects that range. Example: description "Tap here to pair" with link "here"
            // gives start 4 and end 8, covering just that word. Only the first occurrence is
            // linked.
            int subStart = description.indexOf(url);
            int subEnd = linkText.length() + subStart;
            SpannableString spanned = new SpannableString(description);
            // Exclusive on both ends, so text inserted at either edge of the link is not absorbed
            // into it.
            spanned.setSpan(clickableSpan, subStart, subEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanned;
        }

        private void bindLink(String description, String linkText) {
            CharSequence linkDescription = buildLinkWithListener(description, linkText);
            // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan,
            // and the link would not respond.
            this.binding.textView.setMovementMethod(LinkMovementMethod.getInstance());
            this.binding.textView.setText(linkDescription, TextView.BufferType.SPANNABLE);
        }

        @Override // com.gallarex.btbattery.ui.hubs.HubsAdapter.BaseHubViewHolder
        public void bind(Labeled item) {
            HubsDescriptionEntity entity = (HubsDescriptionEntity) item;
            bindLink(entity.getDescription(), entity.getLinkText());
        }
    }
}
